/*
 * Holds one manager object that passes an Application, a change callback, an info source and a
 * config store to the static holders the rest of the library reads. The setters forward each
 * object onward: the callback to DebugFlags, the info to ConfigFacade and the store to
 * ConfigCache. updateConfig then sets up the cloud-config state and loader for the current
 * process, registering broadcast receivers that depend on whether it runs as the UI or the service
 * process. reload starts the reporting client when the registered info reports enabled,
 * registering its receivers and a repeating alarm. init should run first, because updateConfig
 * does nothing while no Application is set.
 */
package com.taltezo.essential;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.taltezo.essential.api.ChangeCallback;
import com.taltezo.essential.api.CloudConfigInfo;
import com.taltezo.essential.api.CloudConfigManager;
import com.taltezo.essential.api.ConfigStore;
import com.taltezo.essential.base.ConfigCache;
import com.taltezo.essential.base.ConfigFacade;
import com.taltezo.essential.base.DebugFlags;
import com.taltezo.essential.cloud.AppCloudConfigInfo;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.util.LazyValue;
import com.drarivik.cloudconfig.facade.CloudConfigFacade;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.drarivik.cloudconfig.deepcloudconfig.CloudDataChangeReceiver;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfig;
import com.drarivik.cloudconfig.deepcloudconfig.DeepConfigLoader;
import com.drarivik.cloudconfig.deepcloudconfig.EnvChangeReceiver;
import com.drarivik.common.kinfoc.AssetCopier;
import com.drarivik.common.kinfoc.InfocReporter;
import com.drarivik.common.kinfoc.KInfocClient;

public final class EssentialImpl implements CloudConfigManager {
	
	/**
	 * Supplies the instance through LazyValue; init, getInstance and getApp all obtain it from
	 * here.
	 */
	private static LazyValue<EssentialImpl> instanceHolder =
			new LazyValue<EssentialImpl>() {
				
				@Override
				protected final EssentialImpl create() {
					return new EssentialImpl();
				}
			};

	protected Application application = null;
	protected ChangeCallback reporter = null;
	protected CloudConfigInfo diagnostics = null;
	protected ConfigStore cloudConfig = null;

	/**
	 * Stores the Application on the shared instance and returns that instance; a later call
	 * replaces the stored Application.
	 */
	public static CloudConfigManager init(Application application) {
		EssentialImpl instance = instanceHolder.get();
		if (instance != null) {
			instance.setApplication(application);
		}
		return instance;
	}

	public static CloudConfigManager getInstance() {
		return instanceHolder.get();
	}

	/**
	 * Synchronized together with getApplication so that an Application written by init on one
	 * thread is visible to getApp on another.
	 */
	private synchronized void setApplication(Application application) {
		this.application = application;
	}

	private synchronized Application getApplication() {
		return application;
	}

	public static Application getApp() {
		return instanceHolder.get().getApplication();
	}

	@Override
	public final void addChangeCallback(ChangeCallback callback) {
		reporter = callback;
		DebugFlags.setDelegate(reporter);
	}

	@Override
	public final void registerInfo(CloudConfigInfo info) {
		diagnostics = info;
		ConfigFacade.setDelegate(diagnostics);
	}

	@Override
	public final CloudConfigInfo getInfo() {
		return diagnostics;
	}

	@Override
	public final void setStore(ConfigStore store) {
		cloudConfig = store;
		ConfigCache.getInstance().state = store;
	}


	@Override
	public final void updateConfig(String appId, String configKey, boolean isUiProcess, boolean isServiceProcess) {
		if (application != null) {
			// Set first because deepConfig.context below is copied back from CloudConfigState and
			// used for every receiver registration.
			CloudConfigState.setContext(application);
			if (DebugFlags.tracing) {
				new StringBuilder("Proc: ").append(ConfigFacade.getProcessName()).append(" isUIProcess: ").append(isUiProcess).append(" isServiceProcess: ").append(isServiceProcess);
				// Reached only while tracing; it fires the DebugFlags delegate's onChanged.
				DebugFlags.flush();
			}
			CloudConfigReader.resetScope();
			CloudConfigState.init(appId, configKey);
			DeepCloudConfig deepConfig = DeepCloudConfig.getInstance();
			if (TextUtils.isEmpty(CloudConfigState.getConfigKey())) { throw new IllegalAccessError("PullCloudConfig init error, the prodect is empty, please check..."); }
			deepConfig.context = CloudConfigState.getContext();
			// Only the service process listens for locale changes; if registering on this context
			// throws, it retries on the application context.
			if (isServiceProcess) {
				EnvChangeReceiver receiver = new EnvChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_LOCALE_CHANGED);
				try {
					deepConfig.context.registerReceiver(receiver, filter);
				} catch (Exception e) {
					deepConfig.context.getApplicationContext().registerReceiver(receiver, filter);
				}
			}
			// The data-change receiver is registered only in the UI process, and only once
			// CloudConfigState reports loaded.
			if (isUiProcess && CloudConfigState.isLoaded()) {
				CloudDataChangeReceiver receiver = new CloudDataChangeReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.drarivik.krcmd.deepcloudconfig.CloudDataChangeReceiver.datachange");
				try {
					deepConfig.context.registerReceiver(receiver, filter);
				} catch (Exception e) {
					deepConfig.context.getApplicationContext().registerReceiver(receiver, filter);
				}
			}
			if (isServiceProcess) {
				// Builds the product key as prefix + config key + suffix, e.g. prefix "a", key "b"
				// and suffix "c" give "abc"; a null prefix or suffix adds the text "null".
				deepConfig.productKey = new StringBuilder(String.valueOf(deepConfig.prefix)).append(CloudConfigState.getConfigKey()).append(deepConfig.suffix).toString();
				deepConfig.initialized = true;
			}
			// The provider is installed in every process; only the service process then starts the
			// deep config, while the loader runs in all of them.
			CloudConfigFacade.setProvider(new AppCloudConfigInfo());
			if (isServiceProcess) {
				DeepCloudConfig.getInstance().start();
			}
			DeepConfigLoader.getInstance().load();
			CloudConfigState.markUpdated();
			// Receiver registration and version logging run in the service process, or in any
			// process while tracing is on.
			if (DebugFlags.tracing || isServiceProcess) {
				CloudConfigReader.registerReceiver2();
				CloudConfigReader.logVersion();
			}
		}
	}

	@Override
	public final void reload() {
		KInfocClient.sendReadyMessage();
		if (ConfigFacade.isEnabled()) {
			AssetCopier.copyConfigFiles(application);
			KInfocClient client = KInfocClient.getInstance();
			if (client.dataSender != null) {
				// Sets the sender's cache retention to 14 days whenever a sender exists.
				client.dataSender.cacheMaxDays = 14L;
			}
			if (client.dataSender != null) {
				InfocReporter infocReporter = client.dataSender;
				// Registration needs the sender's context; without it, no receivers or alarm are
				// set up.
				if (infocReporter.context != null) {
					// Watch connectivity, power and Wi-Fi changes and schedule the repeating activity timer.
					try {
						infocReporter.connectivityFilter = new IntentFilter();
						infocReporter.connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
						infocReporter.context.registerReceiver(infocReporter.connectivityReceiver, infocReporter.connectivityFilter);
						infocReporter.powerFilter = new IntentFilter();
						infocReporter.powerFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
						infocReporter.context.registerReceiver(infocReporter.powerReceiver, infocReporter.powerFilter);
						infocReporter.wifiFilter = new IntentFilter();
						infocReporter.wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
						infocReporter.context.registerReceiver(infocReporter.wifiReceiver, infocReporter.wifiFilter);
						infocReporter.timerFilter = new IntentFilter();
						infocReporter.timerFilter.addAction("com.drarivik.common.kinfoc.ActivityTimer");
						infocReporter.context.registerReceiver(infocReporter.timerReceiver, infocReporter.timerFilter);
						infocReporter.timerIntent = new Intent();
						infocReporter.timerIntent.setAction("com.drarivik.common.kinfoc.ActivityTimer");
						infocReporter.timerPendingIntent = PendingIntent.getBroadcast(infocReporter.context, 0, infocReporter.timerIntent, 0);
						infocReporter.alarmManager = (AlarmManager) infocReporter.context.getSystemService("alarm");
						// The first alarm fires 50,000 ms (50 s) from now and then repeats every
						// reportIntervalMs. AlarmManager.RTC does not wake a sleeping device, so a
						// due alarm waits until the device wakes.
						long firstTrigger = 50000L + System.currentTimeMillis();
						infocReporter.alarmManager.setRepeating(AlarmManager.RTC, firstTrigger, infocReporter.reportIntervalMs, infocReporter.timerPendingIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
