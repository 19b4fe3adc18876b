/*
 * Defines the callback that ExternalConnectInterface receives, through which another process gets
 * connection-state updates and a cleared signal. Its methods and transaction codes mirror
 * ConnectionInfoCallback, but it uses a different descriptor string, so enforceInterface rejects a
 * Parcel built for the other interface. asInterface returns the same-process object when
 * queryLocalInterface finds one and otherwise wraps the binder in Proxy. Proxy's methods send
 * one-way transactions that onTransact decodes.
 */
package com.cmcm.freevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ExternalRemoteConnectStateCallback extends IInterface {
    void onConnectionCleared() throws RemoteException;

    void onConnectionInfoUpdate(int state, int state2, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ExternalRemoteConnectStateCallback {
        /**
         * A null binder gives a null result, so the register and unregister paths in
         * ExternalConnectInterface can be handed null.
         */
        public static ExternalRemoteConnectStateCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
            if (iin != null && (iin instanceof ExternalRemoteConnectStateCallback)) {
                return (ExternalRemoteConnectStateCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
                    // Reads two ints and then a string, the exact order in which Proxy writes
                    // them.
                    onConnectionInfoUpdate(data.readInt(), data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
                    onConnectionCleared();
                    return true;
                // This is the standard descriptor query code; it answers with this interface's
                // name.
                case 1598968902:
                    reply.writeString("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ExternalRemoteConnectStateCallback {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                this.remoteBinder = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remoteBinder;
            }

            @Override
            public final void onConnectionInfoUpdate(int state, int subState, String detail) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
                    data.writeInt(state);
                    data.writeInt(subState);
                    data.writeString(detail);
                    // Flag 1 sends one-way, so there is no reply Parcel and the caller neither
                    // waits for the receiver nor sees exceptions thrown by its implementation.
                    this.remoteBinder.transact(1, data, null, 1);
                } finally {
                    // Recycled in finally so the pooled Parcel is returned even if transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            @Override
            public final void onConnectionCleared() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcm.freevpn.IExternalRemoteConnectStateCallback");
                    // Only the interface token is sent; onTransact verifies it with
                    // enforceInterface before calling onConnectionCleared.
                    this.remoteBinder.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
