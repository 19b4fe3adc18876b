/*
 * Sends report records to a server, and caches them in local files when the network is missing or
 * not allowed for normal records, then resends the cache later. sendRecord chooses a server URL
 * from the ini config by table priority and hands the record to HttpInfocUploader. The upload
 * callback caches a new record that failed, or deletes the cache file of a resent record that
 * succeeded. Cache files sit in "infoc" or "infoc_force" under the cache directory, named
 * table_millis.ich, and sendCachedRecords parses those names back. Broadcast receivers post
 * reportTask to resend in the background; the timer receiver also starts the static daily report.
 */
package com.drarivik.common.kinfoc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import com.taltezo.essential.EssentialImpl;
import com.taltezo.essential.base.ConfigStore;
import com.taltezo.essential.base.DebugFlags;
import com.drarivik.util.StorageDirs;

/**
 * Infoc数据上报器
 */
public final class InfocReporter {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000), used to turn a cache file's age into days.
     */
    final static int MILLIS_IN_DAY = 86400000;

    public KInfocConfig config = null;
    /**
     * A value of 0 turns off age-based deletion of cached files in sendCachedRecords.
     */
    public long cacheMaxDays = 0;
    public Context context = null;

    /**
     * When false, new records are not cached, successful resends do not delete cache files, and
     * reportTask skips resending.
     */
    boolean enabled = true;

    /**
     * When false, sendCachedRecords deletes every cached file instead of sending it.
     */
    private boolean cacheEnabled = true;
    /**
     * Filled lazily by getCachePath and reused afterwards.
     */
    private String cachePath = null;
    private HttpInfocUploader uploader = null;

    public InfocReporter(Context context, KInfocConfig config) {
        if (config != null) {
            this.config = config;
        }

        if (context != null) {
            this.context = context;
            // The receivers post reportTask through this main-looper handler; with a null context
            // no handler exists and the receivers do nothing.
            this.handler = new Handler(context.getMainLooper());
        }

        uploader = new HttpInfocUploader();
    }    
    
    /* 发送记录到网络后台
     * data: 打点数据
     * tableName: infoc表名
     * sent: 是否强制发送（对应infoc_force目录）
     * time: 非零时表示数据读自本地缓存文件
     */
    final void sendRecord(byte[] data, String tableName, boolean sent, long time) {
       // With no network, a new record (time 0) is cached; a record already read from the cache is
       // skipped for this round, since its file still exists.
       if (context == null) return;
       if (tableName == null || data == null) return;
       
       if (!NetworkUtil.isNetworkAvailable(context)){
           if (time == 0 && enabled){//time非0时表示baseData为file中读出
               //没有网络，并且指示存储时存储到本地文件
               saveRecord(data, tableName, sent); 
           }
           return;
       }
       
       ReportRecord record = new ReportRecord();
       record.data = data;
       record.tableName = tableName;
       record.sent = sent;
       record.time = time;
       
       // Priority defaults to 2 and selects the "serverN" key in the [common] section; for
       // example, priority 1 reads "server1". In debug mode a fixed URL is used instead.
       int nPriority = 2;
       String serverUrl = "";
       KInfocConfig localCfg  = this.config;
       // A disabled config (the ini file could not be opened) means the default priority and the
       // default server.
       if (localCfg.enabled) {
           nPriority = localCfg.configFile.getInt(tableName, "priority", 2);
       }
       
       if (DebugFlags.debugEnabled) {
           serverUrl = "http://report-host.example/c/";
       } else {
           if (localCfg.enabled) {  
               String server = "server" + nPriority;
               serverUrl = localCfg.configFile.getString("common", server,
                       "https://report-host.example/c/");
           } else {
               serverUrl = "https://report-host.example/c/";
           }
       }
       
       // Forced records are uploaded whenever any network is available; normal records also need
       // NetworkUtil.canSendNormalRecords, and otherwise new ones are cached.
       if (sent == true) {
           if (DebugFlags.debugEnabled) {
               DebugFlags.flush();
           }
           try {
               // The upload is asynchronous; its outcome arrives through uploadCallback.
               uploader.send(record, serverUrl, this.uploadCallback);
           } catch (Exception e) {
           }
       }else{
           boolean canSend = NetworkUtil.canSendNormalRecords(context);  //是否可以直接发送非强制记录？
           if (canSend == true) {
               if (DebugFlags.debugEnabled) {
                   DebugFlags.flush();
               }
               try {
                   uploader.send(record, serverUrl, this.uploadCallback);
               } catch (Exception e) {
               }
           } else {
               if (time == 0 && enabled) {//time非0时表示baseData为file中读出
                   //不能直接发送，并且指示存储时存储到本地文件
                   saveRecord(data, tableName, sent); 
               }
           }
       }           
    }
       
    //存储infoc记录到本地文件
    final boolean saveRecord(byte[] data, String tableName, boolean sent){
        // Writes the data as table_currentMillis.ich in "infoc" or "infoc_force" under the cache
        // directory; for example, table "act" at millis 5000 gives "act_5000.ich". That millis
        // value is what sendCachedRecords later reads back as the record time. Returns false on an
        // empty cache path or any error.
        boolean res = false;
        KinfocFileStore store = new KinfocFileStore(context);
        if (DebugFlags.debugEnabled) {
            DebugFlags.flush();
        }
        String sub_dir = "infoc";
        if (sent == true) {
            sub_dir = "infoc_force";
        }
        try {
            String cache_path = getCachePath(context); 
            File dir = null;
            if (cache_path != null && cache_path.length() > 0) {
                String full_path = cache_path + File.separatorChar + sub_dir;
                dir = new File(full_path);
                // mkdir creates only the last directory level, so the cache directory itself must
                // already exist.
                dir.mkdir();
                String file_name = tableName + "_" + System.currentTimeMillis()
                        + ".ich";
                res = store.writeFile(sub_dir, file_name, data);
            }
        }  catch (Throwable e) {
            e.printStackTrace();         
        }
        return res;
    }
    
    //将存储的信息重发
    public final void sendCachedRecords(boolean sent) {
        if (context == null) {
            return;
        }

        String sub_dir = "infoc";
        if (sent == true) {
            sub_dir = "infoc_force";
        }
        try {
            // The do/while(false) lets each failed precondition break straight to the end.
            do {
                String cache_path = getCachePath(context);
                if (cache_path == null || cache_path.length() <= 0) {
                    break;
                }
                String full_dir = cache_path + File.separatorChar + sub_dir;
                File dir = new File(full_dir);
                if (!dir.exists() || !dir.isDirectory()) {
                    break;
                }
                File[] files = dir.listFiles();
                if (files == null) {
                    break;
                }
                int count = files.length;
                for(int i = 0; i < count; ++i) {
                    if (DebugFlags.debugEnabled) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Post cache ");
                        sb.append(i + 1);
                        DebugFlags.flush();
                    }
                    String file_name = files[i].getName();
                    if (files[i].isFile()) {
                        // The text before the last underscore is the table name, and the text
                        // between it and the final four characters (".ich") is the time. For
                        // example, "a_b_5000.ich" gives table "a_b" and time 5000; an unparseable
                        // time stays 0.
                        int index = file_name.lastIndexOf('_');
                        if (index != -1) {
                            String table_name = file_name.substring(0, index);
                            String time_str = file_name.substring(index+1, file_name.length()-4);
                            long time = 0;
                            try {
                                time = Long.parseLong(time_str);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Age counts whole elapsed days because the division is on longs: with
                            // cacheMaxDays 3, a file 2.9 days old gives 2 and is resent, while one
                            // 3 days old is deleted.
                            if (!cacheEnabled) {
                                files[i].delete();
                            } else if (cacheMaxDays > 0
                                    && (long) ((System.currentTimeMillis() - time)
                                            / (long) MILLIS_IN_DAY + 0.5) >= cacheMaxDays) {
                                files[i].delete();
                            } else {
                                byte[] baseData = KinfocFileStore
                                        .readFile(files[i]);
                                if (baseData != null) {
                                    // Passing the parsed time marks the record as cached, so a
                                    // failure does not save it again and a success deletes this
                                    // file through uploadCallback.
                                    sendRecord(baseData, table_name, sent, time);
                                }
                                // This blocks the calling thread for one second per resent file;
                                // reportTask runs it on a separate thread.
                                Thread.sleep(1000);
                            }
                        }
                    }
                }
            } while(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //获取缓存目录
    final synchronized String getCachePath(Context context) {
        // Once the path is non-empty it is reused, whatever context later calls pass.
        if (cachePath == null || cachePath.length() <= 0) {
            cachePath = StorageDirs.getCacheDirPath(context);
        }
        return cachePath;
    }
    
    //上报结果回调
    InfocListeners.Listener uploadCallback = new InfocListeners.Listener(){
        //上报失败回调
        @Override
        public void onFailure(ReportRecord record) {
            if (DebugFlags.debugEnabled) {
                DebugFlags.flush();
            }
            // Only new records (time 0) are cached on failure; a cached record that fails keeps
            // its existing file.
            if (record.time == 0 && enabled){
            saveRecord(record.data, record.tableName, record.sent);
            }
        }
        //上报成功回调
        @Override
        public void onSuccess(ReportRecord record) {
            if (DebugFlags.debugEnabled) {
                DebugFlags.flush();
            }
            long time = record.time;
            // The cache file path is rebuilt from table name, time and subdirectory, which matches
            // the name saveRecord wrote only when both parts parse back exactly.
            if (time > 0 && enabled && context != null) {
                String file_name = "";
                String cache_path = getCachePath(context);
                String sub_dir = "infoc";
                if (record.sent) {
                    sub_dir = "infoc_force";
                } else {
                    sub_dir = "infoc";
                }
                file_name = record.tableName + "_" + time + ".ich";
                if (cache_path != null && cache_path.length() > 0) {
                    file_name = cache_path + File.separatorChar
                            + sub_dir + File.separatorChar + file_name;
                    File file = new File(file_name);
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                }
            }
            
        }
        
    };
    
    /**
     * The delay in milliseconds (20 seconds) that connectivityReceiver waits before posting
     * reportTask.
     */
    int networkDelayMs = 20000;
    
    Handler handler = null;
    
    // /////////////////////////////////////////////
    // set Report Conditions

    // sys built-in powerfilter and powerreceiver used
    // for power connected/disconnected
    public IntentFilter powerFilter = null;

    // sys built-in wififilter and wifireceiver used
    // for wifi connected/disconnected
    public IntentFilter wifiFilter = null;

    // sys built-in conectivityfilter used for getting
    // network connected
    public IntentFilter connectivityFilter = null;

    // Timer variables
    public IntentFilter timerFilter = null;
    /**
     * 4 × 60 × 60 × 1000 = 14,400,000 ms.
     */
    public int reportIntervalMs = 4 * 60 * 60 * 1000; // Default for 4 hours
    public Intent timerIntent = null;
    public PendingIntent timerPendingIntent = null;
    public AlarmManager alarmManager = null;

    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action
                        .equals("android.intent.action.ACTION_POWER_CONNECTED")) {
                    if (handler != null) {
                        handler.post(reportTask);
                    }
                }
            }
        }
    };

    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo ni = null;
                    try {
                        ni = (android.net.NetworkInfo) intent
                                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    } catch (Exception e) {

                    }
                    // The resend is posted only when the network info extra reports a connection,
                    // so disconnect broadcasts do nothing.
                    if (ni != null && ni.isConnected()) {
                        if (handler != null) {
                            handler.post(reportTask);
                        }
                    }
                }
            }

        }
    };

    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (handler != null) {
                        // Connectivity changes delay the resend by networkDelayMs instead of
                        // posting it at once.
                        handler.postDelayed(reportTask, networkDelayMs);
                    }
                }
            }
        }

    };

    public BroadcastReceiver timerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.drarivik.common.kinfoc.ActivityTimer")) {
                // The timer starts the static timed report on a new thread and also posts the
                // cache resend.
                Thread reportThread = new ReportThread();
                reportThread.start();
                if (handler != null) {
                    handler.post(reportTask);
                }
            }
        }

    };

    Runnable reportTask = new Runnable() {
        // This flag stops resend passes from overlapping: a post that arrives while a worker runs
        // is ignored, and the worker clears the flag when it finishes.
        Boolean running = false;

        public void run() {
            synchronized (running) {
                if (running == false) {
                    if (DebugFlags.debugEnabled) {
                        DebugFlags.flush();
                    }
                    running = true;
                    try {
                        Thread t = new Thread("KInfocReporter") {
                            public void run() {
                                if (enabled) {
                                    // check networkstatus
                                    boolean canSend = NetworkUtil
                                            .isNetworkAvailable(context);
                                    // Forced cache files go out with any network; normal ones only
                                    // when canSendNormalRecords allows.
                                    if (canSend == true) {
                                        sendCachedRecords(true);
                                        boolean mobilecanSend = NetworkUtil
                                                .canSendNormalRecords(context);
                                        if (mobilecanSend == true) {
                                            sendCachedRecords(false);
                                        }
                                    }
                                }
                                running = false;
                            }
                        };
                        t.start();
                    } catch (Throwable e) {

                    }
                }
            }
        }
    };

    private final class ReportThread extends Thread {

        private ReportThread() {
        }

        public void run() {
            if (DebugFlags.debugEnabled) {
                DebugFlags.flush();
            }

            InfocReporter.report(Boolean.valueOf(true), false);
        }

    }
    
    /**
     * On the timer path, it reports only if nothing was reported today and the GP channel check
     * allows it. Otherwise it checks only the daily status, and isEmergency bypasses both checks.
     * A report resets the client's failCount, sets pendingCount, flushes local data through
     * KInfocClient and stores the current time under "ac_report_time".
     */
    public static void report(Boolean isOnTimer, boolean isEmergency) {
        boolean shouldReport = false;
        if (isOnTimer) {
            shouldReport = !ReportTimeUtil.wasReportedToday();
            if (shouldReport) {
                // 判断是否上报GP渠道
                shouldReport = shouldReportGPchannel();
            }

        } else {
            shouldReport = ReportTimeUtil.wasReportedToday();
            shouldReport = !shouldReport;
        }

        if (shouldReport || isEmergency) {
            KInfocClient client = KInfocClient.getInstance();
            client.failCount = 0;
            String appName = "cms.lock";
            Context app = EssentialImpl.getApp();
            if (app != null) {
                Context context = app.getApplicationContext();
                if (null != context) {
                    appName = context.getPackageName();
                }
            }

            if (TextUtils.isEmpty(appName)) {
                appName = "cms.lock";
            }
            // pendingCount receives the app type 0, 1 or 2 from getAppType.
            client.pendingCount = getAppType(appName);
            KInfocClient.flushLocalData();
            ConfigStore.getInstance().putLong(
                    "ac_report_time",
                    System.currentTimeMillis());

        }

    }

    private static boolean shouldReportGPchannel() {
        // A report is held back only for a user not yet reported whose gp_channel is still
        // "UNKNOWN" and whose gpchannel_report_dtime is at most 45 seconds old. For example, 10
        // seconds ago gives false, and 60 seconds gives true.
        boolean shouldReport = true;

        boolean isNewUserReported = ConfigStore.getInstance().getBoolean("new_user_reported", false);
        if (!isNewUserReported) {
                String gpChannel = ConfigStore.getInstance().getString("gp_channel",
                        "UNKNOWN");
                long gpChannelDtime = ConfigStore.getInstance().getLong(
                        "gpchannel_report_dtime", 0);
                long now = System.currentTimeMillis();
                if ("UNKNOWN".equals(gpChannel)
                        && (now - gpChannelDtime) <= 45 * 1000) {
                    shouldReport = false;
                }
        }
        return shouldReport;
    }

    // get app type
    private static int getAppType(String appName) {
        // Type 1 means the system flag is set; type 2 means only the updated-system flag is set.
        // Type 0 covers other apps, a missing app context and a package that is not found.
        int type = 0;
        try {
            PackageInfo packageInfo;
            PackageManager manager;
            Context app = EssentialImpl.getApp();
            if (app != null) {
                manager = app.getPackageManager();
                if (manager != null) {
                    packageInfo = manager.getPackageInfo(appName,
                            PackageManager.GET_META_DATA);
                    if (packageInfo != null && packageInfo.applicationInfo != null) {
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            type = 1;
                        }  else if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                            type = 2;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Reports at once as an emergency, whatever today's report status is.
     */
    public static void reportNow() {
        report(Boolean.valueOf(false), true);
    }
}
