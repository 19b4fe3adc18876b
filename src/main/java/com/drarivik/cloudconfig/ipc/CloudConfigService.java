/*
 * Android bound service that makes the cloud-config singletons reachable from other processes.
 * onCreate builds a single binder, onBind hands that same binder to every client, and each binder
 * call is passed unchanged to DeepCloudConfig for lookups or to CloudConfigSyncer for sync and
 * report.
 */
package com.drarivik.cloudconfig.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigItem;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigSyncer;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfig;

import java.util.List;

public class CloudConfigService extends Service {
    
    private ServiceBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so the binder already exists when this returns.
        return binder;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder();
    }
    
    /**
     * Calls from other processes arrive on the hosting process's binder threads, so the singletons
     * are invoked from those threads.
     */
    private final class ServiceBinder extends ICloudConfigService.CloudConfigServiceStub {
        
        private ServiceBinder() {
        }

        @Override
        public String query(int type, String key) {
            return DeepCloudConfig.getInstance().query(type, key);
        }

        @Override
        public List<CloudConfigItem> queryList(int type, String key) {
            return DeepCloudConfig.getInstance().queryList(type, key);
        }
        
        @Override
        public void sync() {
            CloudConfigSyncer.getInstance().sync();
        }
        
        @Override
        public void report(String data) {
            CloudConfigSyncer.getInstance().report(data);
        }
    }
}
