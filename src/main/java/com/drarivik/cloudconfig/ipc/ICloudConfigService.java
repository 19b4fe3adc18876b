/*
 * Binder contract for the cloud-config service, with a string lookup, a list lookup, a sync and a
 * report call. The abstract stub unpacks incoming transactions: it reads arguments from the Parcel
 * in declared order, calls the matching method on itself, and writes a no-exception marker before
 * any result. A client must therefore write and read fields in exactly that order and use the same
 * codes.
 */
package com.drarivik.cloudconfig.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigItem;

import java.util.List;

public interface ICloudConfigService extends IInterface {
    
    public String query(int t, String key);
    
    public List<CloudConfigItem> queryList(int t, String key);
    
    public void sync();
    
    public void report(String json);
    
    public static abstract class CloudConfigServiceStub extends Binder implements ICloudConfigService {

        public CloudConfigServiceStub() {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object directly instead of a proxy.
            attachInterface(this, "com.drarivik.cloudconfig.ipc.ICloudConfigService");
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            String _result;
            List<CloudConfigItem> _resultList;
            
            // Codes 1 to 4 map to query, queryList, sync and report; each first checks the
            // caller's interface token, and enforceInterface throws SecurityException on a
            // mismatch.
            switch (code) {
            case 1:
                data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                _result = query(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeString(_result);
                break;
            case 2:
                data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                _resultList = queryList(data.readInt(), data.readString());
                reply.writeNoException();
                // writeTypedList requires CloudConfigItem to be Parcelable; a null list is written
                // as length -1.
                reply.writeTypedList(_resultList);
                break;
            case 3:
                data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                this.sync();
                reply.writeNoException();
                break;
            case 4:
                data.enforceInterface("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                this.report(data.readString());
                reply.writeNoException();
                break;
            // Answers the framework's descriptor query with the same string used in the
            // constructor.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.drarivik.cloudconfig.ipc.ICloudConfigService");
                break;
            default:
                // Unknown codes go to Binder's own handling, and its return value is passed back.
                result = super.onTransact(code, data, reply, flags);
                break;
            }
            
            return result;
        }
    }
}
