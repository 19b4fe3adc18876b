/*
 * A client wraps the service's IBinder with RemoteConnectStub.asInterface and calls the Proxy. The
 * Proxy writes DESCRIPTOR and the arguments into a Parcel, transacts synchronously and reads the
 * reply. The service subclasses RemoteConnectStub, whose onTransact checks the token, reads the
 * same arguments in the same order, calls the implementation, and writes an exception header
 * followed by any result. Callbacks travel the other way as binders, which the service side wraps
 * with the callback interfaces' own asInterface.
 */
package com.cmcm.freevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of ConnectionService (process :FreeVPNService_intl), bound by VpnServiceManager
 * in the UI process. Stub and Proxy agree on the descriptor, the transaction codes (the order of the
 * methods below, from 1) and the argument order.
 */
public interface RemoteConnectInterface extends IInterface {
    /**
     * Written first into every request by Proxy.request and checked by enforceInterface in
     * onTransact. It is also the key that attachInterface and queryLocalInterface use, so both
     * processes must hold the identical string.
     */
    String DESCRIPTOR = "com.cmcm.freevpn.RemoteConnectInterface";

    /**
     * Code 1. A null array crosses as null, because writeLongArray marks it with a negative length
     * and createLongArray returns null for one.
     */
    long[] getTrafficStats() throws RemoteException;

    int getState() throws RemoteException;

    long getElapsedTime() throws RemoteException;

    boolean isConnected() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean isPaused() throws RemoteException;

    String getServerAddress() throws RemoteException;

    String getStatusMessage() throws RemoteException;

    double getDownloadSpeed() throws RemoteException;

    double getUploadSpeed() throws RemoteException;

    /**
     * Codes 11, 12, 13, 15, 17, 19, 20 and 21 are setters whose replies carry only the exception
     * header. The getters between them keep their own codes, so the codes of the calls that return
     * values are not contiguous.
     */
    void setTimeout(int timeout) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setConfig(int param, String value) throws RemoteException;

    /**
     * Code 14. Getters 14, 16, 18 and 22 all return one int and share a branch in onTransact.
     */
    int getSessionCount() throws RemoteException;

    void setCurrentPlan(int param) throws RemoteException;

    /**
     * Code 16, the only getter that sends an argument.
     */
    int getRouteCount(int param) throws RemoteException;

    void setProtocol(int param) throws RemoteException;

    int getErrorCode() throws RemoteException;

    void setRetryLimit(int param) throws RemoteException;

    void setPriority(int param) throws RemoteException;

    void setPort(int param) throws RemoteException;

    int getMaxRetries() throws RemoteException;

    /**
     * Code 23. The server name is written before the port, and the Stub reads them in that order.
     */
    void connect(String serverName, int port) throws RemoteException;

    /**
     * Codes 24 to 27 carry the callback as a strong binder. The service side receives a Proxy of
     * the callback, or the callback object itself when both run in one process.
     */
    void registerCallback(ConnectionInfoCallback callback) throws RemoteException;

    void unregisterCallback(ConnectionInfoCallback callback) throws RemoteException;

    void registerPlanCallback(UserPlanInfoUpdateRemoteCallback callback) throws RemoteException;

    void unregisterPlanCallback(UserPlanInfoUpdateRemoteCallback callback) throws RemoteException;

    /**
     * Base class for the service-side implementation. Its constructor calls attachInterface, which
     * makes queryLocalInterface return this object for DESCRIPTOR; that is how asInterface avoids
     * a Proxy inside the same process.
     */
    public static abstract class RemoteConnectStub extends Binder implements RemoteConnectInterface {
        public RemoteConnectStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a binder of this process its local object, any other a Proxy.
         */
        public static RemoteConnectInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder whose local object for this descriptor is of another type falls through to
            // a Proxy.
            if (iin != null && (iin instanceof RemoteConnectInterface)) {
                return (RemoteConnectInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This system query carries no interface token, so it is answered before the range
            // check and before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 27 go to Binder's default handling, which covers the other system
            // transactions and returns false for unknown codes.
            if (code < 1 || code > 27) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked once for all 27 codes, so every case below reads its arguments right after
            // the token. A mismatched token makes enforceInterface throw SecurityException.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1: {
                    long[] result = getTrafficStats();
                    // The exception header must come before the result, because the Proxy's
                    // readException consumes it before reading the value.
                    reply.writeNoException();
                    reply.writeLongArray(result);
                    return true;
                }
                case 2: {
                    int result = getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 3: {
                    long result = getElapsedTime();
                    reply.writeNoException();
                    reply.writeLong(result);
                    return true;
                }
                case 4:
                case 5:
                case 6: {
                    // For code 5, isRunning is called and true is written as 1; the Proxy turns
                    // any non-zero int back into true.
                    boolean result = code == 4 ? isConnected() : code == 5 ? isRunning() : isPaused();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 7:
                case 8: {
                    String result = code == 7 ? getServerAddress() : getStatusMessage();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 9:
                case 10: {
                    double result = code == 9 ? getDownloadSpeed() : getUploadSpeed();
                    reply.writeNoException();
                    reply.writeDouble(result);
                    return true;
                }
                // Setter cases break to the shared writeNoException at the end instead of
                // returning, so their replies hold only the header.
                case 11:
                    setTimeout(data.readInt());
                    break;
                case 12:
                    setMode(data.readInt());
                    break;
                case 13:
                    setConfig(data.readInt(), data.readString());
                    break;
                case 15:
                    setCurrentPlan(data.readInt());
                    break;
                case 17:
                    setProtocol(data.readInt());
                    break;
                case 19:
                    setRetryLimit(data.readInt());
                    break;
                case 20:
                    setPriority(data.readInt());
                    break;
                case 21:
                    setPort(data.readInt());
                    break;
                case 14:
                case 16:
                case 18:
                case 22: {
                    // The conditional evaluates only the chosen branch, so readInt consumes
                    // getRouteCount's argument for code 16 alone. Codes 14, 18 and 22 read nothing
                    // after the token.
                    int result = code == 14 ? getSessionCount() : code == 16 ? getRouteCount(data.readInt())
                            : code == 18 ? getErrorCode() : getMaxRetries();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 23:
                    connect(data.readString(), data.readInt());
                    break;
                case 24:
                    // A null binder becomes a null callback here, because asInterface returns null
                    // for it.
                    registerCallback(ConnectionInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 25:
                    unregisterCallback(ConnectionInfoCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 26:
                    registerPlanCallback(UserPlanInfoUpdateRemoteCallback.UserPlanCallbackStub.asInterface(data.readStrongBinder()));
                    break;
                // After the range check and the listed cases, only code 27 can reach this branch.
                default:
                    unregisterPlanCallback(UserPlanInfoUpdateRemoteCallback.UserPlanCallbackStub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Client side, used when the service lives in another process. Each method writes its
         * arguments in the order its onTransact case reads them.
         */
        private static final class Proxy implements RemoteConnectInterface {
            private IBinder remoteBinder;

            Proxy(IBinder remote) {
                this.remoteBinder = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remoteBinder;
            }

            /**
             * Starts every request with the interface token that enforceInterface checks.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends data and returns the reply, positioned after the exception header. The caller
             * recycles the reply; data is recycled here.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.remoteBinder.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Reads one int result and recycles the reply even when readInt throws.
             */
            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            /**
             * For setters with one int argument. The reply is recycled at once, since it holds
             * nothing past the exception header.
             */
            private void callVoid(int code, int arg) throws RemoteException {
                Parcel data = request();
                data.writeInt(arg);
                call(code, data).recycle();
            }

            private void callBinder(int code, IInterface callback) throws RemoteException {
                Parcel data = request();
                // A null callback is sent as a null binder, which the Stub turns back into null.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(code, data).recycle();
            }

            @Override
            public final long[] getTrafficStats() throws RemoteException {
                Parcel reply = call(1, request());
                try {
                    return reply.createLongArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public final int getState() throws RemoteException {
                return callInt(2, request());
            }

            @Override
            public final long getElapsedTime() throws RemoteException {
                Parcel reply = call(3, request());
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public final boolean isConnected() throws RemoteException {
                // The Stub writes booleans as 1 or 0, so any non-zero value reads as true.
                return callInt(4, request()) != 0;
            }

            @Override
            public final boolean isRunning() throws RemoteException {
                return callInt(5, request()) != 0;
            }

            @Override
            public final boolean isPaused() throws RemoteException {
                return callInt(6, request()) != 0;
            }

            private String callString(int code) throws RemoteException {
                Parcel reply = call(code, request());
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public final String getServerAddress() throws RemoteException {
                return callString(7);
            }

            @Override
            public final String getStatusMessage() throws RemoteException {
                return callString(8);
            }

            private double callDouble(int code) throws RemoteException {
                Parcel reply = call(code, request());
                try {
                    return reply.readDouble();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public final double getDownloadSpeed() throws RemoteException {
                return callDouble(9);
            }

            @Override
            public final double getUploadSpeed() throws RemoteException {
                return callDouble(10);
            }

            @Override
            public final void setTimeout(int timeout) throws RemoteException {
                callVoid(11, timeout);
            }

            @Override
            public final void setMode(int mode) throws RemoteException {
                callVoid(12, mode);
            }

            @Override
            public final void setConfig(int param, String value) throws RemoteException {
                Parcel data = request();
                data.writeInt(param);
                data.writeString(value);
                call(13, data).recycle();
            }

            @Override
            public final int getSessionCount() throws RemoteException {
                return callInt(14, request());
            }

            @Override
            public final void setCurrentPlan(int param) throws RemoteException {
                callVoid(15, param);
            }

            @Override
            public final int getRouteCount(int param) throws RemoteException {
                // The argument is written after the token, matching the readInt in the Stub's code
                // 16 branch.
                Parcel data = request();
                data.writeInt(param);
                return callInt(16, data);
            }

            @Override
            public final void setProtocol(int param) throws RemoteException {
                callVoid(17, param);
            }

            @Override
            public final int getErrorCode() throws RemoteException {
                return callInt(18, request());
            }

            @Override
            public final void setRetryLimit(int param) throws RemoteException {
                callVoid(19, param);
            }

            @Override
            public final void setPriority(int param) throws RemoteException {
                callVoid(20, param);
            }

            @Override
            public final void setPort(int param) throws RemoteException {
                callVoid(21, param);
            }

            @Override
            public final int getMaxRetries() throws RemoteException {
                return callInt(22, request());
            }

            @Override
            public final void connect(String serverName, int port) throws RemoteException {
                Parcel data = request();
                data.writeString(serverName);
                data.writeInt(port);
                call(23, data).recycle();
            }

            @Override
            public final void registerCallback(ConnectionInfoCallback callback) throws RemoteException {
                callBinder(24, callback);
            }

            @Override
            public final void unregisterCallback(ConnectionInfoCallback callback) throws RemoteException {
                callBinder(25, callback);
            }

            @Override
            public final void registerPlanCallback(UserPlanInfoUpdateRemoteCallback callback) throws RemoteException {
                callBinder(26, callback);
            }

            @Override
            public final void unregisterPlanCallback(UserPlanInfoUpdateRemoteCallback callback) throws RemoteException {
                // Code 27, the highest code the Stub accepts.
                callBinder(27, callback);
            }
        }
    }
}
