/*
 * Carries plan notifications from the service process back to the UI process. The UI side
 * subclasses UserPlanCallbackStub and hands it to RemoteConnectInterface.registerPlanCallback. The
 * service wraps the received binder with asInterface and calls the Proxy, whose transactions are
 * fire-and-forget.
 */
package com.cmcm.freevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-way plan callback from ConnectionService to the UI process: 1 for updated, 2 for expired.
 */
public interface UserPlanInfoUpdateRemoteCallback extends IInterface {
    String DESCRIPTOR = "com.cmcm.freevpn.UserPlanInfoUpdateRemoteCallback";

    void onPlanUpdated() throws RemoteException;

    void onPlanExpired() throws RemoteException;

    public static abstract class UserPlanCallbackStub extends Binder implements UserPlanInfoUpdateRemoteCallback {
        public UserPlanCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null, a binder from this process gives its own object, and any other binder
         * gives a Proxy.
         */
        public static UserPlanInfoUpdateRemoteCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof UserPlanInfoUpdateRemoteCallback)) {
                return (UserPlanInfoUpdateRemoteCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 and 2 check the token before calling the implementation and write nothing to
            // reply, because the Proxy sends them one-way with no reply parcel.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onPlanUpdated();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onPlanExpired();
                    return true;
                // The system descriptor query carries no token, so it is answered without
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements UserPlanInfoUpdateRemoteCallback {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                this.remoteBinder = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remoteBinder;
            }

            @Override
            public final void onPlanUpdated() throws RemoteException {
                send(1);
            }

            @Override
            public final void onPlanExpired() throws RemoteException {
                send(2);
            }

            /**
             * FLAG_ONEWAY makes transact return without waiting for the callback to run, so
             * nothing the UI side throws reaches the caller. The request parcel is recycled in
             * finally either way.
             */
            private void send(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remoteBinder.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
