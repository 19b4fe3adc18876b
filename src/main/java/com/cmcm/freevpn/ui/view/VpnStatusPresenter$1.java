package com.cmcm.freevpn.ui.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Maps a status number to title, colour, icons and visibility. Mode 0 picks the auto-connect
 * strings; any other mode picks the bypass strings.
 */
final class VpnStatusPresenter$1 extends VpnStatusPresenter.IntActionConsumer {
    final VpnStatusPresenter presenter;
    final VpnStatusPresenter.StatusStyle style;

    VpnStatusPresenter$1(VpnStatusPresenter vpnstatuspresenter, VpnStatusPresenter.StatusStyle statusstyle)
    {
        super();
        presenter = vpnstatuspresenter;
        style = statusstyle;
    }

    @Override
    final void handleIndex(int i)
    {
        switch (i)
        {
            case 4: // '\004'
                presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_autoconnect_phase_out : R.string.vpn_bypass_set_item_off));
                // Fixed grey, independent of the supplied style.
                presenter.view.setColor(Color.parseColor("#FFCCCCCC"));
                presenter.view.show();
                return;

            case 0: // '\0'
                presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_ac_subtitle_inactive : R.string.vpn_bypass_set_item_off));
                presenter.view.setColor(style.getTextColor());
                presenter.view.show();
                return;

            case 1: // '\001'
                // In bypass mode the list comes from splitting the comma-separated preference; an
                // empty preference still yields one empty entry.
                List list = null;
                if (presenter.mode == 0)
                    list = AutoConnectController.getSavedServers();
                else
                    list = Arrays.asList(PrefHelper.getInstance().getByPassVpnList().split(","));
                // When there are more entries than icon slots, one slot is left free. Example: 4
                // slots and 6 entries give at most 3 icons.
                int j = presenter.view.getMaxIcons();
                int l = j;
                if (list.size() > j)
                    l = j - 1;
                ArrayList arraylist = new ArrayList();
                int i1 = 0;
                String s;
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    Drawable drawable = PackageUtils.getAppIcon(s = (String)iterator.next());
                    // Entries without an icon are skipped and do not use a slot.
                    if (drawable != null)
                    {
                        arraylist.add(drawable);
                        if (++i1 >= l)
                            break;
                    }
                }

                // Counts every entry not shown as an icon, including those skipped for having no
                // icon.
                int k = list.size() - i1;
                if (presenter.mode == 0)
                {
                    String s1;
                    if (k >= 2)
                        s1 = FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_protected, new Object[] {
                            Integer.valueOf(k)
                        });
                    else
                        s1 = FreeVPNApplication.getInstance().getResources().getQuantityString(R.plurals.vpn_ac_subtitle_protected_plural, i1);
                    presenter.view.setTitle(s1);
                } else
                {
                    presenter.view.setTitle(FreeVPNApplication.getInstance().getString(R.string.vpn_bypass_set_item_on));
                }
                presenter.view.setColor(style.getTextColor());
                presenter.view.setIcons(arraylist);
                return;

            case 3: // '\003'
                presenter.view.setTitle(FreeVPNApplication.getInstance().getString(R.string.vpn_ac_subtitle_permission));
                presenter.view.setColor(style.getIconRes());
                presenter.view.show();
                return;

            case 2: // '\002'
                presenter.view.setTitle(FreeVPNApplication.getInstance().getString(presenter.mode == 0 ? R.string.vpn_ac_subtitle_disabled : R.string.vpn_bypass_set_item_off));
                presenter.view.setColor(style.getTextColor());
                presenter.view.show();
                return;
        }
    }
}
