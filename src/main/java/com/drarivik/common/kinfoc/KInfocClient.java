/*
 * Report client that turns table rows into encoded records and passes them to a sender on a
 * background pool. report queues a task on ReportExecutor. Each worker waits in beforeExecute
 * until a ready message handled on the main thread sets reportReady. reportInternal then checks
 * the enabled and usage switches, sends rows that arrive while not ready to ReportQueue, and
 * otherwise appends per-record parameters, encodes and sends. The constructor builds the fixed
 * device parameter string once and creates the config, the sender and the pool.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltezo.essential.EssentialImpl;
import com.taltezo.essential.base.ConfigFacade;
import com.taltezo.essential.base.ConfigStore;
import com.taltezo.essential.base.DebugFlags;
import com.taltezo.essential.api.CloudConfigInfo;
import com.drarivik.util.AndroidIdUtil;
import com.drarivik.util.DeviceInfo;
import com.drarivik.util.StorageDirs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Java 层报表工具类
 * 封装了 native 函数，调用 native 函数之前需要加载库到内存中
 */
public class KInfocClient {
    
    private static KInfocClient instance = null;
    /**
     * Lazily creates the single client from the app context; synchronized so that concurrent first
     * calls build only one instance.
     */
    public static synchronized KInfocClient getInstance() {
        if (instance == null) {
            instance = new KInfocClient(EssentialImpl.getApp());
        }
        return instance;
    }
    
    public interface ReportCallback {
    }

    Context context = null;
    private String userId = null;
    private String baseParams = null;
    private int productType = 0;

    int failCount = 0;
    int pendingCount = 0;

    private boolean postEnabled = true;

    public InfocReporter dataSender = null;

    private KInfocConfig config = null;

    private String packageName;
    private String protocol;
    /**
     * With a null context only the field is set, and baseParams, config and reportExecutor stay
     * null; report checks context first for that reason.
     */
    private KInfocClient(Context ctx) {
        context = ctx;
        if (context != null) {
            String privatePath = StorageDirs.getFilesDirPath(context);
            userId = privatePath;
            
            Context context = ctx;
            
			String model2 = "";
			String serial2 = "";
			String build = "";
			String pkgname = "";
			String hostver = "&hostver=";
			String plugver = "&plugver=";

			String aid = AndroidIdUtil.getAidWithCache();
			// baseParams is a query string of device and app fields built once here;
			// reportInternal appends event_time and protocol for each record.
			StringBuilder sb = (new StringBuilder("xaid="))
			        .append(aid == null ? "" : aid);
			String version = NetworkUtil.getVersion(ctx, ctx.getClass());
			sb.append("&version=").append(version).append("&channel_key=");
			// A missing channel falls back to 10 and is saved, so later launches read the same
			// value.
			String channel = ConfigStore.getInstance().getString(
			        "channel_id", null);
			if (TextUtils.isEmpty(channel)) {
				if (TextUtils.isEmpty(channel))
					channel = "10";
				ConfigStore.getInstance().putString("channel_id", channel);
			}

			sb.append(channel);
			sb.append("&mcc=");

			String mcc = DeviceInfo.getMcc(context);

			sb.append(null == mcc ? "" : mcc);
			sb.append("&mnc=");
			// mnc, root2, mac2 and channel_key2 are always sent as 0.
			sb.append(0);
			sb.append("&osver=");

			sb.append(Build.VERSION.RELEASE);
			sb.append("&lang=");
			String locale = DeviceInfo.getLocale(context);
			sb.append(null == locale ? "" : locale);
			sb.append("&root2=").append(0);
			sb.append("&mac2=");
			sb.append(0);
			sb.append("&brand2=" + Build.BRAND);
			model2 = "&model2=" + Build.MODEL;
			sb.append(model2);
			// Build.SERIAL is read only on API 9 and above, where it exists; lower levels send an
			// empty serial2.
			serial2 = Build.VERSION.SDK_INT >= 9 ? Build.SERIAL : "";
			serial2 = "&serial2=" + serial2;
			sb.append(serial2);
			sb.append("&channel_key2=");
			sb.append(0);

			build = "&build=" + "1";
			sb.append(build);

			pkgname = "&pkgname=" + ctx.getPackageName();

			sb.append(pkgname);

			// hostver and plugver go out with empty values.
			sb.append(hostver);
			sb.append(plugver);
            
			baseParams = sb.toString();
			
			packageName = context.getPackageName();
			
	        boolean connected = ConfigFacade.isServiceEnabled();
	        // protocol is computed once here, while reportInternal and logData recompute the label
	        // on each call.
	        protocol = connected ? "SS" : "OpenVPN"; 

            AssetCopier.copyConfigFiles(context);
            config = new KInfocConfig(context, privatePath);

            reportExecutor = new ReportExecutor(TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

            dataSender = new InfocReporter(context, config);

            // productType comes from the common/product entry of the config file only when the
            // config is enabled, and defaults to 0.
            if (config.enabled) {
                productType = config.configFile.getInt("common", "product", 0);
            } else {
                productType = 0;
            }

            // Gives the encoder singleton used by reportInternal the same context.
            infoc.InfocClient.InstanceHolder.getInstance()
                    .context = context;
        }
    }

    ThreadPoolExecutor reportExecutor;

    final class ReportExecutor extends ThreadPoolExecutor {
        
        public ReportExecutor(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            // Core size 0 with an unbounded LinkedBlockingQueue means a worker is added only when
            // none is running, so tasks run one at a time in queue order. That worker exits after
            // 20000 ms idle.
            super(0, 10, 20000, unit, workQueue, new ReportThreadFactory(KInfocClient.this));
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);

            // block report tasks until the ready message has arrived
            synchronized (KInfocClient.readyLock) {
                if (!reportReady) {
                    try {
                        if (DebugFlags.tracing) {
                            DebugFlags.flush();
                        }
                        readyLock.wait();
                        if (DebugFlags.tracing) {
                            DebugFlags.flush();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Static readiness flag, written on the main thread and read by pool threads under readyLock
     * and by reportInternal without it.
     */
    private static boolean reportReady = false;
    private static Object readyLock = new Object();
    private static MainHandler mainHandler = new MainHandler();
    /**
     * Posts message 0x100 with arg1 1 to the main-thread handler from a short-lived thread, and
     * does nothing once ready.
     */
    public static void sendReadyMessage() {
        if (!reportReady) {
            new Thread() {
                @Override
                public void run() {
                    Message m = mainHandler.obtainMessage();
                    m.what = 0x100;
                    m.arg1 = 1;
                    mainHandler.sendMessage(m);
                }
            }.start();
        }
    }

    /**
     * Bound to the main looper, so readiness changes and ReportQueue calls happen on the main
     * thread in message order.
     */
    private static final class MainHandler extends Handler {
        private MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
            case 0x100:
                // arg1 1 marks ready, wakes blocked pool tasks and flushes rows queued while not
                // ready; any other arg1 clears readiness and disables ReportQueue.
                if (m.arg1 == 1) {
                    reportReady = true;
                    synchronized (readyLock) {
                        readyLock.notifyAll();
                    }
                    ReportQueue.getInstance().flush();
                } else {
                    reportReady = false;
                    ReportQueue.getInstance().disable();
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Master switch: reportInternal drops every row until enable is called.
     */
    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void flushLocalData() {
        // Refreshes the current CloudConfigInfo if one exists.
        CloudConfigInfo cloudConfigInfo = EssentialImpl.getInstance().getInfo();
        if (cloudConfigInfo != null) {
            cloudConfigInfo.refresh();
        }
    }

    private native int setPublicTableName(final String tableName);

    private native byte[] getData(final String name, final String infoField,
            final String commonField, final int randId,
            final String userId);

    /**
     * Hands the record to the report executor.
     * @param postUsage if true, the record is sent even when usage posting is turned off
     */
    public final void report(final String tableName, final String data, final boolean postUsage, final ReportCallback cb) {
        // Returns at once. Null context or null data drops the row silently, and a rejected
        // execute is only printed; the traced time covers only the hand-off.
        if (context != null && data != null) {
            final long startTime = System.currentTimeMillis();
            try {
                reportExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        reportInternal(tableName, data, postUsage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            if (DebugFlags.tracing) {
                StringBuffer sb = new StringBuffer();
                sb.append("tableName: ").append(tableName)
                        .append(" dataString: ").append(data)
                        .append(" spends ")
                        .append(System.currentTimeMillis() - startTime)
                        .append(" ms");
                DebugFlags.flush();
            }
        }
    }
    
    /**
     * Debug-only dump that splits data on & into key=value pairs and logs one line per pair; an
     * entry without = throws inside the loop and is skipped.
     */
    private void logData(String name, String data) {

        String tag = "Infoc_fmt_" + name;
        String line = "=============================================================";
        Log.i(tag, line);
        Log.i(tag, "| TableName: " + name);
        String[] entries = data.split("&");
        for (String entry : entries) {
            try {
                String[] kv = entry.split("=");
                Log.i(tag, "|   " + kv[0] + " = " + kv[1]);
            } catch (Exception ex) {
            }
        }
        Log.i(tag, "| End of TableName: " + name);
        Log.i(tag, "| Pkg = " + packageName);
        Log.i(tag, "| Mode = " + (ConfigFacade.isServiceEnabled() ? "SS" : "OpenVPN"));
        Log.i(tag, line);
    }

    /**
     * Returns true only when a record was encoded and passed to dataSender. Checks run in this
     * order: the enabled switch, the usage switch, then readiness and postEnabled; only the
     * not-ready case keeps the row, in ReportQueue.
     */
    final boolean reportInternal(final String name, final String data, final boolean postUsage) {

        if (!enabled) {
            return false;
        }
        
        if (DebugFlags.tracing && data != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("tableName: ").append(name);
            sb.append(" data : ").append(data);
            DebugFlags.flush();
            logData(name, data);
        }

        ConfigStore configStore = ConfigStore.getInstance();
        // For a record with postUsage false, is_post_usage turned off stops the report.
        if (!postUsage && !configStore.getBoolean("is_post_usage", true)) {
            return false;
        }

        if (!reportReady || !postEnabled) {
            if (!reportReady) {
                ReportQueue.getInstance().enqueue(name, data);
            }
            return false;
        }

        // event_time is in whole seconds: 12345 ms becomes 12.
        String params = new StringBuilder(baseParams).append("&event_time=" + System.currentTimeMillis() / 1000)
                .append("&protocol=").append(ConfigFacade.isServiceEnabled() ? "SS" : "OpenVPN")
                .toString();
        byte[] bs = null;
        try {
            // An encoding exception is logged and leaves bs null.
            bs = infoc.InfocClient.InstanceHolder.getInstance().encode(name, data, params);
        } catch (Exception e) {
            Log.e("KInfocClient", "getData " + Log.getStackTraceString(e));
        }
        if (bs != null) {
            if (DebugFlags.debugEnabled) {
                StringBuffer sb = new StringBuffer();
                sb.append("KINFOC SIZE ").append(name).append("--")
                        .append(String.valueOf(bs.length));
                DebugFlags.flush();
            }
            dataSender.sendRecord(bs, name, postUsage, 0);
            return true;
        }
        // A null encoding returns false, except with debugEnabled set, where it throws
        // IllegalStateException on the pool thread.
        if (DebugFlags.debugEnabled) {
            DebugFlags.flush();
            throw new IllegalStateException("KInfocClient.getData return null, table name: " + name + ", data: " + data);
        }
        return false;
    }

}
