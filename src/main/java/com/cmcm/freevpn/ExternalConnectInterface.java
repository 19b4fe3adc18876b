/*
 * Declares a Binder service that lets another process read the VPN connection state and register
 * or unregister a connection-state callback. Stub.onTransact maps transaction codes 1 to 3 onto
 * the three methods and checks the interface token before each call. It writes a no-exception
 * marker into the reply ahead of any result, so a caller reads that marker before the int returned
 * for code 1. Callback binders arrive as strong binders and are converted through
 * ExternalRemoteConnectStateCallback.Stub.asInterface, which yields null for a null binder.
 */
package com.cmcm.freevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ExternalConnectInterface extends IInterface {
    int getConnectionState();

    void registerCallback(ExternalRemoteConnectStateCallback callback);

    void unregisterCallback(ExternalRemoteConnectStateCallback callback);

    public static abstract class Stub extends Binder implements ExternalConnectInterface {
        public Stub() {
            attachInterface(this, "com.cmcm.freevpn.IExternalConnectInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.cmcm.freevpn.IExternalConnectInterface");
                    int _result = getConnectionState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface("com.cmcm.freevpn.IExternalConnectInterface");
                    registerCallback(ExternalRemoteConnectStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.cmcm.freevpn.IExternalConnectInterface");
                    unregisterCallback(ExternalRemoteConnectStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // This is Binder's interface-descriptor query code; the reply carries this
                // interface's descriptor.
                case 1598968902:
                    reply.writeString("com.cmcm.freevpn.IExternalConnectInterface");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
