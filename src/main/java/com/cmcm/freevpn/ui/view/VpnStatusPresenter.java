package com.cmcm.freevpn.ui.view;

import android.graphics.drawable.Drawable;
import android.net.VpnService;

import com.cmcm.freevpn.FreeVPNApplication;

import java.util.List;

/**
 * Holds the display mode and the view that the numbered status handlers write into.
 */
class VpnStatusPresenter {
    private static final String TAG = VpnStatusPresenter.class.getSimpleName();

    VpnStatusPresenter(int mode, StatusView view) {
        this.mode = mode;
        this.view = view;
    }

    public interface StatusView {
        void setColor(int color);

        void setTitle(String title);

        void show();

        int getMaxIcons();

        void setIcons(List<Drawable> drawables);
    }

    /**
     * Casts the received object to Integer; a null or non-Integer value throws before handleIndex
     * runs.
     */
    abstract static class IntActionConsumer implements io.reactivex.functions.Consumer<Object> {
        @Override
        public final void accept(final Object x) {
            handleIndex((Integer) x);
        }

        abstract void handleIndex(int x);
    }

    interface StatusStyle {
        int getTextColor();
        int getIconRes();
    }

    int mode = 0;
    StatusView view;

    /**
     * VpnService.prepare returns null once VPN consent is already granted; any exception counts as
     * not prepared.
     */
    static boolean isVpnPrepared() {
        try {
            return VpnService.prepare(FreeVPNApplication.getInstance()) == null;
        } catch (Exception ignored) {

        }

        return false;
    }
}
