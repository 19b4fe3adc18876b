/*
 * Defines a Binder callback that carries connection progress across processes: each update is two
 * ints and a string, and a separate call signals that the connection was cleared. Stub.asInterface
 * turns an IBinder into this interface. It returns the local object when the binder lives in the
 * same process and otherwise wraps it in Proxy. Proxy writes the interface token and the arguments
 * into a Parcel and sends one-way transactions 1 or 2. On the receiving side, Stub.onTransact
 * checks the token and reads the arguments back in the same order before calling the
 * implementation.
 */
package com.cmcm.freevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConnectionInfoCallback extends IInterface {
    void onConnectionCleared() throws RemoteException;

    void onConnectionInfoUpdate(int state, int state2, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements ConnectionInfoCallback {
        public Stub() {
            // Registering the descriptor here is what lets queryLocalInterface in asInterface find
            // this object for callers in the same process.
            attachInterface(this, "com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
        }

        public static ConnectionInfoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
            if (iin != null && (iin instanceof ConnectionInfoCallback)) {
                return (ConnectionInfoCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
                    // Arguments are read in the order Proxy writes them, two ints and then the
                    // string, so changing the order on only one side breaks decoding.
                    onConnectionInfoUpdate(data.readInt(), data.readInt(), data.readString());
                    return true;
                case 2:
                    data.enforceInterface("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
                    onConnectionCleared();
                    return true;
                // This is Binder's standard interface-descriptor query code; it replies with the
                // descriptor so the caller can confirm which interface it reached.
                case 1598968902:
                    reply.writeString("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ConnectionInfoCallback {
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
                    data.writeInterfaceToken("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
                    data.writeInt(state);
                    data.writeInt(subState);
                    data.writeString(detail);
                    // Flag 1 makes the call one-way, so no reply Parcel is passed and the caller
                    // does not wait for the receiver; onTransact likewise writes nothing back for
                    // codes 1 and 2.
                    this.remoteBinder.transact(1, data, null, 1);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws RemoteException.
                    data.recycle();
                }
            }

            @Override
            public final void onConnectionCleared() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cmcm.freevpn.IConnectionInfoUpdateRemoteCallback");
                    this.remoteBinder.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
