/*
 * Works out and shows the status line for either the auto-connect feature (mode 0) or the VPN
 * bypass list (any other mode). StatusSource computes a status code as a Single. StatusRenderer
 * turns that code into a title, a colour and optional app icons on the StatusView, and
 * ErrorIgnorer accepts errors and does nothing with them. Both helpers read mode and view from the
 * presenter they are given, so those two fields are the shared state. The codes are 0 for an empty
 * list, 1 for active, 2 for a switched-off feature, 3 for missing permission and 4 for the fixed
 * mode-0 result.
 */
package com.cmcm.freevpn.ui.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.VpnService;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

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
     * Adapts an RxJava Consumer to an int callback. A value that is not an Integer makes the cast
     * throw ClassCastException, and null throws on unboxing.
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
     * VpnService.prepare returns null once the user has already granted VPN consent, so null means
     * prepared; any exception counts as not prepared.
     */
    static boolean isVpnPrepared() {
        try {
            return VpnService.prepare(FreeVPNApplication.getInstance()) == null;
        } catch (Exception ignored) {

        }

        return false;
    }

    static final class StatusRenderer extends VpnStatusPresenter.IntActionConsumer {
        final VpnStatusPresenter presenter;
        final VpnStatusPresenter.StatusStyle style;

        StatusRenderer(VpnStatusPresenter presenter, VpnStatusPresenter.StatusStyle style)
        {
            super();
            this.presenter = presenter;
            this.style = style;
        }

        @Override
        final void handleIndex(int status)
        {
            switch (status)
            {
                case 4:
                    presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_autoconnect_phase_out : R.string.vpn_bypass_set_item_off));
                    presenter.view.setColor(Color.parseColor("#FFCCCCCC"));
                    presenter.view.show();
                    return;

                case 0:
                    presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_ac_subtitle_inactive : R.string.vpn_bypass_set_item_off));
                    presenter.view.setColor(style.getTextColor());
                    presenter.view.show();
                    return;

                case 1:
                    // Mode 0 uses the enabled auto-connect apps; in any other mode the bypass
                    // preference is split on commas into entries.
                    List list = null;
                    if (presenter.mode == 0)
                        list = AutoConnectController.getEnabledApps();
                    else
                        list = Arrays.asList(PrefHelper.getInstance().getByPassVpnList().split(","));
                    int maxIcons = presenter.view.getMaxIcons();
                    int iconLimit = maxIcons;
                    // When there are more entries than icon slots, one slot is left free. With
                    // maxIcons 4 and 6 entries, iconLimit is 3, the loop stops after 3 icons load,
                    // and notShown is 6 - 3 = 3.
                    if (list.size() > maxIcons)
                        iconLimit = maxIcons - 1;
                    ArrayList icons = new ArrayList();
                    int shown = 0;
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        // Entries with no icon are skipped and not counted as shown, so they end
                        // up in notShown.
                        Drawable drawable = PackageUtils.getAppIcon((String)iterator.next());
                        if (drawable != null)
                        {
                            icons.add(drawable);
                            if (++shown >= iconLimit)
                                break;
                        }
                    }

                    int notShown = list.size() - shown;
                    if (presenter.mode == 0)
                    {
                        String title;
                        // Two or more hidden entries give the count string; otherwise the plural
                        // string is chosen by the number of icons shown.
                        if (notShown >= 2)
                            title = FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_protected, new Object[] {
                                Integer.valueOf(notShown)
                            });
                        else
                            title = FreeVPNApplication.getInstance().getResources().getQuantityString(R.plurals.vpn_ac_subtitle_protected_plural, shown);
                        presenter.view.setTitle(title);
                    } else
                    {
                        presenter.view.setTitle(FreeVPNApplication.getInstance().getString(R.string.vpn_bypass_set_item_on));
                    }
                    presenter.view.setColor(style.getTextColor());
                    presenter.view.setIcons(icons);
                    return;

                case 3:
                    presenter.view.setTitle(FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_permission));
                    presenter.view.setColor(style.getIconRes());
                    presenter.view.show();
                    return;

                case 2:
                    presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_ac_subtitle_disabled : R.string.vpn_bypass_set_item_off));
                    presenter.view.setColor(style.getTextColor());
                    presenter.view.show();
                    return;
            }
        }
    }

    static final class StatusSource implements SingleOnSubscribe<Integer> {
        final VpnStatusPresenter presenter;

        StatusSource(VpnStatusPresenter presenter)
        {
            this.presenter = presenter;
        }

        @Override
        public final void subscribe(SingleEmitter<Integer> emitter)
        {
            // RxJava passes only the first onSuccess of a Single to its subscriber, so the first
            // check that emits decides the code and later emits are ignored.
            if (presenter.mode == 0)
                emitter.onSuccess(Integer.valueOf(4));
            else
            {
                boolean hasList;
                if (presenter.mode == 0) {
                    AutoConnectController.getInstance();
                    hasList = AutoConnectController.hasEnabledApps();
                } else
                    hasList = !PrefHelper.getInstance().getByPassVpnList().isEmpty();
                // The checks run in priority order. An empty bypass list gives 0 even if the
                // switch is also off. A non-empty list with the switch off gives 2, and otherwise
                // the result is 1.
                if (!hasList)
                    emitter.onSuccess(Integer.valueOf(0));
                // An unset switch preference reads as false, that is, off.
                if (presenter.mode == 0 ? !PrefHelper.getInstance().getBoolean("auto_connect_switch", false) : !PrefHelper.getInstance().getBoolean("bypass_vpn_switch", false))
                    emitter.onSuccess(Integer.valueOf(2));
                boolean permitted;
                // Both usage access and prior VPN consent are needed for permitted to be true.
                if (UsageAccessHelper.hasUsageAccess() && VpnStatusPresenter.isVpnPrepared())
                    permitted = true;
                else
                    permitted = false;
                if (presenter.mode == 0 && !permitted)
                    emitter.onSuccess(Integer.valueOf(3));
                emitter.onSuccess(Integer.valueOf(1));
            }
        }
    }

    /**
     * Takes errors from the Single and ignores them, so an error causes no change to the view from
     * this consumer.
     */
    static final class ErrorIgnorer implements io.reactivex.functions.Consumer<Throwable> {
        final VpnStatusPresenter presenter;

        ErrorIgnorer(VpnStatusPresenter presenter)
        {
            this.presenter = presenter;
        }

        @Override
        public final void accept(final Throwable x)
        {
        }
    }
}
