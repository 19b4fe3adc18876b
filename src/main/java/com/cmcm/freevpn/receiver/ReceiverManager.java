/*
 * Process-wide holder of the application context and a TimeChangedReceiver instance. The instance
 * is built by the LazyValue's create() and returned by getInstance, and the private constructor
 * prevents creation anywhere else.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.taltezo.essential.util.LazyValue;

public final class ReceiverManager {

    public Context               context;
    public TimeChangedReceiver   timeChangedReceiver;

    private static LazyValue<ReceiverManager> INSTANCE = new LazyValue<ReceiverManager>() {
        @Override
        protected final ReceiverManager create() {
            return new ReceiverManager();
        }
    };

    private ReceiverManager() {
        this.context = FreeVPNApplication.getInstance();
        this.timeChangedReceiver = new TimeChangedReceiver();
    }

    public static ReceiverManager getInstance() {
        return INSTANCE.get();
    }
}
