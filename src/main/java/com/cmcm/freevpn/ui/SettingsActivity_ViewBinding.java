/*
 * Wires a SettingsActivity to its layout: the constructor looks up each required child view by id
 * and stores it in the activity's fields. For the eight tappable rows it also attaches a
 * debouncing click listener that forwards to the activity's single onClick(View). Those eight rows
 * are kept in this binder's own fields as well, so unbind() can detach their listeners later.
 * unbind() nulls every activity field set here, clears the listeners and drops the target, and a
 * second call throws IllegalStateException.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AppListSettingItemSubtitle;

@SuppressWarnings ( { "unchecked", "UnusedParameters" })
public class SettingsActivity_ViewBinding implements Unbinder {
    // Activity being bound; unbind() sets it to null, and that null is how a repeated unbind is
    // detected.
    private SettingsActivity target;

    // Rows that received click listeners are held here, apart from the activity's fields, so
    // unbind() can still reach them to remove the listeners after it has nulled the activity's
    // references.
    private View checkInReminderItemView;

    private View autoCheckInItemView;

    private View autoConnectItemView;

    private View byPassItemView;

    private View easyConnectOnItemView;

    private View easyConnectConnectedOnItemView;

    private View easyConnectOffItemView;

    private View gdprCleanItemView;

    // Lookups run in a fixed order, and a missing id aborts construction with an exception whose
    // message comes from the description string, leaving any earlier fields already assigned.
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        View view;
        // The typed lookup casts the found view to ToggleSwitchButton, so the layout must place
        // that class at this id.
        target.mCheckInReminderSwitch = Utils.findRequiredViewAsType(source,
                R.id.check_in_reminder_switch, "field 'mCheckInReminderSwitch'", ToggleSwitchButton.class);
        // The description names both the field and onClick, so a lookup error points at both uses
        // of this view.
        view = Utils.findRequiredView(source, R.id.check_in_reminder_item,
                "field 'mCheckInReminderItem' and method 'onClick'");
        target.mCheckInReminderItem = view;
        checkInReminderItemView = view;
        // DebouncingOnClickListener drops a click that arrives while a previous one is still being
        // handled, so a quick double tap reaches onClick once. Every row calls the same onClick,
        // which can tell rows apart only through the passed view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mAutoCheckInSwitch = Utils.findRequiredViewAsType(source,
                R.id.auto_check_in_switch, "field 'mAutoCheckInSwitch'", ToggleSwitchButton.class);
        view = Utils.findRequiredView(source, R.id.auto_check_in_item,
                "field 'mAutoCheckInItem' and method 'onClick'");
        target.mAutoCheckInItem = view;
        autoCheckInItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.auto_connect_item,
                "field 'mAutoConnectItem' and method 'onClick'");
        target.mAutoConnectItem = view;
        autoConnectItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.bypass_app_item,
                "field 'mByPassItem' and method 'onClick'");
        target.mByPassItem = view;
        byPassItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The two subtitles use the custom AppListSettingItemSubtitle type and get no listener.
        target.mAutoConnectSubtitle = Utils.findRequiredViewAsType(source,
                R.id.auto_connect_subtitle, "field 'mAutoConnectSubtitle'", AppListSettingItemSubtitle.class);
        target.mBypassAppSubtitle = Utils.findRequiredViewAsType(source,
                R.id.bypass_app_subtitle, "field 'mBypassAppSubtitle'", AppListSettingItemSubtitle.class);
        view = Utils.findRequiredView(source, R.id.easy_connect_on,
                "field 'mEasyConnectOnItem' and method 'onClick'");
        target.mEasyConnectOnItem = view;
        easyConnectOnItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.easy_connect_connected_on,
                "field 'mEasyConnectConnectedOnItem' and method 'onClick'");
        target.mEasyConnectConnectedOnItem = view;
        easyConnectConnectedOnItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.easy_connect_off,
                "field 'mEasyConnectOffItem' and method 'onClick'");
        target.mEasyConnectOffItem = view;
        easyConnectOffItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The OpenVPN and ShadowSocks items, and later the GDPR divider, are bound as plain views
        // with no listener, so unbind() only has to null their fields.
        target.mOpenVPNItem = Utils.findRequiredView(source, R.id.open_vpn, "field 'mOpenVPNItem'");
        target.mShadowSocksItem = Utils.findRequiredView(source, R.id.shadowsocks, "field 'mShadowSocksItem'");
        view = Utils.findRequiredView(source, R.id.settings_gdpr_clean_item,
                "field 'mGPDRCleanItem' and method 'onClick'");
        target.mGPDRCleanItem = view;
        gdprCleanItemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mGDPRDivider = Utils.findRequiredView(source, R.id.settings_gdpr_divider, "field 'mGDPRDivider'");
    }

    @Override
    public void unbind() {
        // Copying to a local lets the field be cleared first while the rest of the cleanup still
        // has the activity to work on.
        SettingsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before anything else marks the binding as released, so any later call
        // hits the exception above.
        this.target = null;

        target.mCheckInReminderSwitch = null;
        target.mCheckInReminderItem = null;
        target.mAutoCheckInSwitch = null;
        target.mAutoCheckInItem = null;
        target.mAutoConnectItem = null;
        target.mByPassItem = null;
        target.mAutoConnectSubtitle = null;
        target.mBypassAppSubtitle = null;
        target.mEasyConnectOnItem = null;
        target.mEasyConnectConnectedOnItem = null;
        target.mEasyConnectOffItem = null;
        target.mOpenVPNItem = null;
        target.mShadowSocksItem = null;
        target.mGPDRCleanItem = null;
        target.mGDPRDivider = null;

        // Each anonymous listener captures target, so leaving it on its view would keep the
        // activity reachable from the view hierarchy.
        checkInReminderItemView.setOnClickListener(null);
        checkInReminderItemView = null;
        autoCheckInItemView.setOnClickListener(null);
        autoCheckInItemView = null;
        autoConnectItemView.setOnClickListener(null);
        autoConnectItemView = null;
        byPassItemView.setOnClickListener(null);
        byPassItemView = null;
        easyConnectOnItemView.setOnClickListener(null);
        easyConnectOnItemView = null;
        easyConnectConnectedOnItemView.setOnClickListener(null);
        easyConnectConnectedOnItemView = null;
        easyConnectOffItemView.setOnClickListener(null);
        easyConnectOffItemView = null;
        gdprCleanItemView.setOnClickListener(null);
        gdprCleanItemView = null;
    }
}
