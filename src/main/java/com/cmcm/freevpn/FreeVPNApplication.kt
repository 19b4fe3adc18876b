/*
 * Application class that configures each process as it starts. onCreate records the process name,
 * applies consent preferences, sets up the config holder and report callback, starts two services
 * and the connectivity monitor, and sets up ads once consent resolves. It then branches on the
 * process type: the main process runs migrations and binds to the VPN service manager, and the
 * service process registers the bypass package source and starts its own work. startActivity
 * redirects ad activities to a local one, and startService returns null instead of throwing.
 */
package com.cmcm.freevpn

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.RemoteException
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import app.vpnstate.BypassPackageList
import app.vpnstate.PackageListSource
import com.cmcm.freevpn.bridge.ChangeListener
import com.cmcm.freevpn.bridge.CloudConfigInfoAdapter
import com.cmcm.freevpn.bridge.ConfigStoreAdapter
import com.cmcm.freevpn.bridge.EssentialHolder
import com.cmcm.freevpn.config.CloudConfig
import com.cmcm.freevpn.config.VersionMigrator
import com.cmcm.freevpn.connectivity.ConnectivityMonitor
import com.cmcm.freevpn.gdpr.GDPR
import com.cmcm.freevpn.location.LocationService
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.receiver.ReceiverManager
import com.cmcm.freevpn.report.ReportCallback
import com.cmcm.freevpn.report2.AnalyticsTracker
import com.cmcm.freevpn.report2.CoexistReporter
import com.cmcm.freevpn.service.FreeVPNService
import com.cmcm.freevpn.util.DebugLog
import com.cmcm.freevpn.util.DisplayUtils
import com.cmcm.freevpn.util.IoUtils
import com.cmcm.freevpn.vpnservice.VpnApiWrapper
import com.cmcm.freevpn.vpnservice.VpnServiceManager
import com.cmcm.freevpn.vpnservice.VpnTaskManager
import com.cmcm.freevpn.vpnservice.service.ConnectionService
import com.taltezo.essential.EssentialImpl
import com.google.android.gms.ads.MobileAds
import com.drarivik.common.kinfoc.KInfocClient
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.regex.Pattern

class FreeVPNApplication : MultiDexApplication() {

    /**
     * Assigned before the essential initialization is attempted, so it stays set even when that
     * initialization fails.
     */
    private var essentialHolder: EssentialHolder? = null
    lateinit private var processName: String
    var listener: AppListener? = null
    /**
     * Created in onCreate only if nothing has set it already; it forwards each report to
     * KInfocClient.
     */
    @JvmField
    var infocListener: ReportCallback? = null

    interface AppListener {
    }

    companion object {
        /**
         * Set in the constructor, so it is non-null once the application object exists.
         */
        private var instance: FreeVPNApplication? = null

        @JvmStatic
        fun getInstance(): FreeVPNApplication? = instance
    }

    init {
        Companion.instance = this
    }

    override fun onCreate() {
        super.onCreate()

        DisplayUtils.init(this)
        // Read before any process check below; falls back to the manifest process name.
        processName = readProcessName()
        ProcessNameHelper.recordProcessName(processName)

        // On a run with no stored flag, consent is switched off and the flag is stored, so
        // KInfocClient stays disabled that run; on later runs it is enabled only if the consent
        // preference is true.
        if (!PrefHelper.getInstance().getBoolean("policy_gdpr_required", false)) {
            PrefHelper.getInstance().setPolicyGdprEnabled(false)
            PrefHelper.getInstance().putBoolean("policy_gdpr_required", true)
        } else if (PrefHelper.getInstance().getBoolean("policy_gdpr_enable", false)) {
            KInfocClient.enable()
        }

        // If EssentialImpl.init throws, the run block returns early, so the holder stays stored
        // but the callback, info, store and config setup are skipped.
        if (essentialHolder == null) {
            val essentialHolder = EssentialHolder()
            essentialHolder.run {
                this@FreeVPNApplication.essentialHolder = this
                try {
                    essential = EssentialImpl.init(instance)
                } catch (e: Throwable) {
                    return@run
                }
                essential.addChangeCallback(ChangeListener(this))
                essential.registerInfo(CloudConfigInfoAdapter(this))
                essential.setStore(ConfigStoreAdapter(this))

                val isServiceProcess: Boolean = ProcessNameHelper.checkServiceProcess()
                essential.updateConfig("10", "free_vpn", !isServiceProcess, isServiceProcess)
                essential.reload()
            }
        }

        if (infocListener == null) {
            infocListener = object : ReportCallback {
                override fun onReport(key: String, value: String) {
                    KInfocClient.getInstance().report(key, value, false, null)
                }

                override fun onReportFailed(key: String, value: String) {
                    // Differs from onReport only in passing true as the third argument and a
                    // callback object instead of null.
                    KInfocClient.getInstance().report(key, value, true, object : KInfocClient.ReportCallback {
                    })
                }
            }
        }


        // Each service start has its own try block, so a failure with one does not stop the other
        // or the rest of onCreate.
        try {
            val intent = Intent(this,
                    ConnectionService::class.java).apply {
                component = ComponentName(this@FreeVPNApplication, ConnectionService::class.java)
                action = Intent.ACTION_MAIN
            }
            startService(intent)
        } catch (e: Exception) {
        }

        try {
            val freeVPNService = Intent(this, FreeVPNService::class.java).apply {
                component = ComponentName(this@FreeVPNApplication, FreeVPNService::class.java)
                action = Intent.ACTION_MAIN
            }
            startService(freeVPNService)
        } catch (e: Exception) {
        }

        ConnectivityMonitor.getInstance().register()

        // Ads are set up on either consent result, after the debug log is flushed; any error from
        // the ads SDK is ignored.
        GDPR.requestConsent(this, object : GDPR.OnConsentListener {
            override fun onConsentResult(consented: Boolean) {
                DebugLog.flush()
                try {
                    // Initialize the ads SDK, then mute it
                    MobileAds.initialize(this@FreeVPNApplication)
                    MobileAds.setAppMuted(true)
                    MobileAds.setAppVolume(0.0f)
                } catch (e: Throwable) {
                }

            }

        })

        // Only the main process runs migrations and binds to the service manager; the
        // VpnTaskManager.getInstance result is discarded, so that call is made only for what
        // getInstance does itself.
        if (ProcessNameHelper.checkMainProcess()) {
            VersionMigrator.runMigrations()
            VpnServiceManager.getInstance().run {
                bindService()
            }

            VpnTaskManager.getInstance()
        } else if (ProcessNameHelper.checkServiceProcess()) {
            // LazyValue keeps only the first source it is given, so this anonymous source is
            // registered once per process; it rebuilds the list from current preferences on every
            // getPackages call.
            BypassPackageList.get(object : PackageListSource {

                private var packages: List<String> = ArrayList()

                override fun getPackages(): List<String> {
                    val installedPackages = ArrayList<String>()
                    if (!CloudConfig.isLegacyUser()) {
                        installedPackages.add("com.cmcm.freevpn")
                    }
                    if (PrefHelper.getInstance().getBoolean("bypass_vpn_switch", false)) {
                        // With the switch on and a stored list of "a.b,c.d", this adds "a.b" and
                        // "c.d"; entries are not trimmed, so spaces around commas stay in the
                        // names.
                        installedPackages.addAll(Pattern.compile(",").split(PrefHelper.getInstance().getByPassVpnList()))
                    }
                    packages = installedPackages
                    return installedPackages
                }
            })

            VpnApiWrapper.getInstance().disconnect()
            DailyRewardScheduler.Holder.instance.scheduleReward(257)
            ReceiverManager.getInstance().run {
                try {
                    val filter = IntentFilter()
                    // Registered on the manager's own context for time changes; a registration
                    // failure is ignored.
                    filter.addAction("android.intent.action.TIME_SET")
                    this.context.registerReceiver(this.timeChangedReceiver, filter)
                } catch (e: Exception) {
                }
            }

            try {
                startService(Intent(this, LocationService::class.java))
            } catch (e: Exception) {
            }
        }

        // A stored zero means no first launch has been recorded; that run saves the current time
        // and turns the wish wall off, and later runs skip this block.
        if (PrefHelper.getInstance().getLong("app_first_launch_time", 0) == 0L) {
            PrefHelper.getInstance().putLong("app_first_launch_time", System.currentTimeMillis())

            PrefHelper.getInstance().putBoolean("wish_wall_enabled", false)
        }

        // When Google Play services is missing, the Firebase instance ID receiver is disabled and
        // a flag is stored; on a later start with the package present and the flag set, the
        // receiver is enabled again. DONT_KILL_APP keeps the running process alive while the
        // component state changes.
        run {
            try {
                packageManager.getPackageInfo("com.google.android.gms", PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                applicationContext.packageManager.setComponentEnabledSetting(
                        ComponentName(packageName, "com.google.firebase.iid.FirebaseInstanceIdReceiver"),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                PrefHelper.getInstance().putBoolean("firebase_disabled", true)
                return@run
            }

            if (PrefHelper.getInstance().getBoolean("firebase_disabled", false)) {
                applicationContext.packageManager.setComponentEnabledSetting(
                        ComponentName(packageName, "com.google.firebase.iid.FirebaseInstanceIdReceiver"),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            }
        }

        if (ProcessNameHelper.checkServiceProcess()) {
            CoexistReporter.reportCoexistApps()
        }

        val analyticsTracker : AnalyticsTracker = AnalyticsTracker
        analyticsTracker.javaClass.simpleName
        DebugLog.flush()
        // The debug log is flushed before the creation event is logged with the tracker's default
        // parameters.
        AnalyticsTracker.logEvent2("application_create", analyticsTracker.defaultParams)
    }

    //Reading app process
    private fun readProcessName(): String {
        // Reads the process command line, whose first field is the process name; returns the
        // manifest process name when the file is missing, empty or unreadable.
        val procNameFile = File("/proc/self/cmdline")
        if (procNameFile.exists() && !procNameFile.isDirectory) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(InputStreamReader(FileInputStream(procNameFile)))
                val procName = reader.readLine()
                if (!TextUtils.isEmpty(procName)) {
                    // The name is NUL-padded with no newline; the first NUL-separated field is the
                    // name (a JVM host lists its arguments after it), trimmed of whitespace.
                    return procName.substringBefore('\u0000').trim { it <= ' ' }
                }

            } catch (e: Exception) {

            } finally {
                // Runs on every path, including the early return above.
                IoUtils.close(reader)
            }
        }

        return applicationInfo.processName

    }

    /**
     * An intent aimed at the ads SDK's AdActivity is sent to AdmobAdActivity in the same package,
     * started in a new, cleared task. Any other intent, or an error while checking, falls through
     * to a normal start.
     */
    override fun startActivity(intent: Intent?) {
        try {
            if (intent!!.component != null && intent.component!!.className == "com.google.android.gms.ads.AdActivity") {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = ComponentName(intent.component!!.packageName, "com.cmcm.freevpn.advertise.AdmobAdActivity")
                super.startActivity(intent)
                return
            }
        } catch (e: Throwable) {
        }

        super.startActivity(intent)
    }

    /**
     * Returns null instead of throwing when the start fails, so callers must handle a null result.
     */
    override fun startService(service: Intent?): ComponentName? {
        try {
            return super.startService(service)
        } catch (e: Exception) {
        }
        return null
    }
}
