/*
 * Settings screen where the user picks the VPN protocol (OpenVPN or Shadowsocks), one of three
 * connection-notification modes, and the check-in switches, with entries for GDPR data cleanup and
 * per-app bypass. onCreate binds the layout, builds five radio holders, each bound to one row
 * view, and seeds their checked state from PrefHelper and CloudConfig. Protocol clicks go through
 * connectModeClickListener, notification radios through applyNotificationTag, and switches through
 * onCheckedChanged. Each path writes PrefHelper keys and sends a MenuEvent, directly or via
 * reportSettingChange. shadowSocksEnabled is the state shared between onCreate and the protocol
 * listener.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.VpnStateNames;
import com.cmcm.freevpn.animation.ViewFader;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.data.CounterState;
import com.cmcm.freevpn.gdpr.GDPR;
import com.cmcm.freevpn.mode.change.ModeChangeHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.MenuEvent;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog;
import com.cmcm.freevpn.ui.view.AppListSettingItemSubtitle;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import de.greenrobot.event.EventBus;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SettingsActivity extends BaseAppCompatActivity implements ToggleSwitchButton.OnCheckedChangeListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @BindView(R.id.bypass_app_item)
    View mByPassItem;
    @BindView(R.id.open_vpn)
    View mOpenVPNItem;
    @BindView(R.id.shadowsocks)
    View mShadowSocksItem;
    @BindView(R.id.check_in_reminder_switch)
    protected ToggleSwitchButton mCheckInReminderSwitch;
    @BindView(R.id.check_in_reminder_item)
    protected View mCheckInReminderItem;
    @BindView(R.id.auto_connect_subtitle)
    AppListSettingItemSubtitle mAutoConnectSubtitle;
    @BindView(R.id.bypass_app_subtitle)
    AppListSettingItemSubtitle mBypassAppSubtitle;

    @BindView(R.id.easy_connect_on)
    View mEasyConnectOnItem;
    @BindView(R.id.easy_connect_connected_on)
    View mEasyConnectConnectedOnItem;
    @BindView(R.id.easy_connect_off)
    View mEasyConnectOffItem;

    @BindView(R.id.settings_gdpr_clean_item)
    View mGPDRCleanItem;
    @BindView(R.id.settings_gdpr_divider)
    View mGDPRDivider;

    @BindView(R.id.auto_connect_item)
    View mAutoConnectItem;

    @BindView(R.id.auto_check_in_switch)
    ToggleSwitchButton mAutoCheckInSwitch;
    @BindView(R.id.auto_check_in_item)
    View mAutoCheckInItem;

    /**
     * One holder per radio row; each reaches its row's title, radio and hint views after
     * ButterKnife binds it to that row in onCreate.
     */
    private SettingsRadioButtonViewHolder easyConnectAlwaysHolder;
    private SettingsRadioButtonViewHolder easyConnectConnectedHolder;
    private SettingsRadioButtonViewHolder easyConnectOffHolder;
    private SettingsRadioButtonViewHolder openVpnHolder;
    private SettingsRadioButtonViewHolder shadowSocksHolder;

    private Unbinder unbinder;

    private boolean shadowSocksEnabled = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must run before any @BindView field is used; every later line in onCreate dereferences
        // those fields.
        unbinder = ButterKnife.bind(this);
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        TitleBarHelper.create(titleBar)
                .setBackground(getResources().getColor(R.color.gen_primary_color))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setTitle(R.string.vpn_menu_settings);
        // Both switches report to onCheckedChanged, which tells them apart by view id.
        mCheckInReminderSwitch.setOnCheckedChangeListener(this);
        mAutoCheckInSwitch.setOnCheckedChangeListener(this);
        // The holder fields start out null, so on a new instance unbindHolder does nothing here.
        unbindHolder(openVpnHolder);
        openVpnHolder = new SettingsRadioButtonViewHolder();
        ButterKnife.bind(openVpnHolder, mOpenVPNItem);
        openVpnHolder.rbTitle.setText(R.string.vpn_set_connect_mode_op);
        // The two protocol radios read the same flag with opposite signs, so exactly one of them
        // starts checked.
        openVpnHolder.rbButton.setChecked(!CloudConfig.INSTANCE.isLegacyUser());
        // The whole row and its radio share one listener, so tapping either gives the same result.
        mOpenVPNItem.setOnClickListener(connectModeClickListener);
        openVpnHolder.rbButton.setOnClickListener(connectModeClickListener);

        unbindHolder(shadowSocksHolder);
        shadowSocksHolder = new SettingsRadioButtonViewHolder();
        ButterKnife.bind(shadowSocksHolder, mShadowSocksItem);
        shadowSocksHolder.rbTitle.setText(R.string.vpn_set_connect_mode_ss);
        shadowSocksHolder.rbButton.setChecked(CloudConfig.INSTANCE.isLegacyUser());
        mShadowSocksItem.setOnClickListener(connectModeClickListener);
        shadowSocksHolder.rbButton.setOnClickListener(connectModeClickListener);


        unbindHolder(easyConnectAlwaysHolder);
        easyConnectAlwaysHolder = new SettingsRadioButtonViewHolder();
        ButterKnife.bind(easyConnectAlwaysHolder, mEasyConnectOnItem);
        easyConnectAlwaysHolder.rbTitle.setText(R.string.vpn_settings_ec_always);
        // The three notification radios come from two prefs, read with defaults false and true.
        // With the defaults, Always is false, Connected is true and Off is false. If easy connect
        // is enabled but the notification switch is off, none of the three starts checked.
        boolean enabled = PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false)
                && PrefHelper.getInstance().getBoolean("connection_noti_switch", true);
        easyConnectAlwaysHolder.rbButton.setChecked(enabled);
        // applyNotificationTag matches on this tag, and onClick uses it to find the radio inside
        // the tapped row.
        easyConnectAlwaysHolder.rbButton.setTag("settings_rb_notif_on");
        easyConnectAlwaysHolder.rbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyNotificationTag(view);
                reportSettingChange(mEasyConnectOnItem.getId(), false);
            }
        });
        // An intent extra can show the hint under the Always row briefly; ViewFader fades it out
        // using the 2000L duration given here.
        if (getIntent().getBooleanExtra("show_easy_connect_hint", false)) {
            easyConnectAlwaysHolder.rbHint.setVisibility(View.VISIBLE);
            ViewFader.fadeOut(this, easyConnectAlwaysHolder.rbHint, 2000L, null);
        }
        unbindHolder(easyConnectConnectedHolder);
        easyConnectConnectedHolder = new SettingsRadioButtonViewHolder();
        ButterKnife.bind(easyConnectConnectedHolder, mEasyConnectConnectedOnItem);
        easyConnectConnectedHolder.rbTitle.setText(R.string.vpn_settings_ec_display_connected);
        enabled = !PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false) && PrefHelper.getInstance().getBoolean("connection_noti_switch", true);
        easyConnectConnectedHolder.rbButton.setChecked(enabled);
        easyConnectConnectedHolder.rbButton.setTag("settings_rb_notif_on_when_connected");
        easyConnectConnectedHolder.rbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyNotificationTag(view);
                reportSettingChange(mEasyConnectConnectedOnItem.getId(), false);
            }
        });

        unbindHolder(easyConnectOffHolder);
        easyConnectOffHolder = new SettingsRadioButtonViewHolder();
        ButterKnife.bind(easyConnectOffHolder, mEasyConnectOffItem);
        easyConnectOffHolder.rbTitle.setText(R.string.vpn_settings_ec_off);
        enabled = !PrefHelper.getInstance().getBoolean("connection_noti_switch", true) && !PrefHelper.getInstance().getBoolean("is_easy_connect_enabled", false);
        easyConnectOffHolder.rbButton.setChecked(enabled);
        easyConnectOffHolder.rbButton.setTag("settings_rb_notif_off");
        easyConnectOffHolder.rbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyNotificationTag(view);
                reportSettingChange(mEasyConnectOffItem.getId(), false);
            }
        });

        // The GDPR cleanup row and its divider are shown or hidden together.
        int gdprVisibility = GDPR.isGdprRequired() ? View.VISIBLE : View.GONE;
        mGPDRCleanItem.setVisibility(gdprVisibility);
        mGDPRDivider.setVisibility(gdprVisibility);

        // Both switches default to on when their pref has never been written.
        mCheckInReminderSwitch.setChecked(true == PrefHelper.getInstance().getBoolean("daily_sign_in_reminder_switch", true));
        mAutoCheckInSwitch.setChecked(true == PrefHelper.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true));

        AppListSettingItemSubtitle.ColorProvider colorProvider = new AppListSettingItemSubtitle.ColorProvider() {
            @Override
            public int getTextColor() {
                return Color.parseColor("#666666");
            }

            @Override
            public int getBackgroundColor() {
                return Color.parseColor("#ff5e88");
            }
        };
        // Both subtitles share one color provider; they differ only in the argument passed to
        // createPresenter.
        mBypassAppSubtitle.createPresenter(1);
        mBypassAppSubtitle.setColorModel(colorProvider);
        mAutoConnectSubtitle.createPresenter(0);
        mAutoConnectSubtitle.setColorModel(colorProvider);
        // Below Lollipop the per-app bypass entry is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mByPassItem.setVisibility(View.GONE);
        }
        // The protocol the radios show. The click listener compares against this to see if the
        // choice really changed.
        shadowSocksEnabled = CloudConfig.INSTANCE.isLegacyUser();
        new StringBuilder("Open vpn ? ").append(shadowSocksEnabled);
        DebugLog.trace();
        // The auto-connect row appears only when its pref has been set to true.
        if (!PrefHelper.getInstance().getBoolean("auto_connect_switch", false)) {
            mAutoConnectItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subtitles are reloaded every time the screen returns to the foreground, so the screen
        // picks up changes made elsewhere, such as in the app list opened from the bypass row.
        mAutoConnectSubtitle.loadSubtitle();
        mBypassAppSubtitle.loadSubtitle();
    }
    private void unbindHolder(SettingsRadioButtonViewHolder holder) {
        if (holder != null) {
            unbinder.unbind();
        }
    }
    // Switching protocol while a connection is active asks for confirmation first.
    private View.OnClickListener connectModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean enabled;
            // The clicked view picks the target protocol: the Shadowsocks row or its radio gives
            // true, and anything else is treated as OpenVPN.
            if (v == mShadowSocksItem || v == shadowSocksHolder.rbButton) {
                // The clicked radio is unchecked at once; it is checked again only if the switch
                // is applied or the choice was already active.
                shadowSocksHolder.rbButton.setChecked(false);
                enabled = true;
            } else {
                openVpnHolder.rbButton.setChecked(false);
                enabled = false;
            }
            // Only a change from the protocol now shown checks the VPN state. Re-picking the
            // current protocol takes the last branch.
            if (enabled != shadowSocksEnabled) {
                ModeChangeHelper.onModeChange();
                // When the service reports a final state, the switch is applied at once, with no
                // dialog.
                if (VpnStateNames.isFinalState(VpnServiceManager.getInstance().getState())) {
                    shadowSocksHolder.rbButton.setChecked(enabled);
                    openVpnHolder.rbButton.setChecked(!enabled);
                    new MenuEvent(enabled ? (byte) 28 : (byte) 29).send();
                    // The two prefs are always written as opposites.
                    PrefHelper.getInstance().putBoolean("enable_shadowsocks", enabled);
                    PrefHelper.getInstance().putBoolean("use_openvpn", !enabled);
                    shadowSocksEnabled = enabled;
                    ToastCompat.makeText(SettingsActivity.this, getString(R.string.vpn_set_connect_mode_toast1, enabled ? "Shadowsocks" : "OpenVPN"), Toast.LENGTH_LONG).show();
                } else {
                    BypassVpnDialog.DialogLauncher dialog = com.cmcm.freevpn.ui.dialog.BypassVpnDialog.DialogLauncher;
                    // Carries the chosen protocol into the confirm callback below.
                    boolean shadowSocks = enabled;
                    // The first callback does nothing, so choosing it leaves the prefs and
                    // shadowSocksEnabled unchanged. The second callback applies the switch.
                    BypassVpnDialog.DialogLauncher.showReconnectIntro(SettingsActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return Unit.INSTANCE;
                        }
                    }, new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    shadowSocksHolder.rbButton.setChecked(shadowSocks);
                                    openVpnHolder.rbButton.setChecked(!shadowSocks);
                                    new MenuEvent(shadowSocks ? (byte) 28 : (byte) 29).send();
                                    PrefHelper.getInstance().putBoolean("enable_shadowsocks", shadowSocks);
                                    PrefHelper.getInstance().putBoolean("use_openvpn", !shadowSocks);
                                    shadowSocksEnabled = shadowSocks;
                                    // Besides the mode event, this path sends one more MenuEvent
                                    // that the immediate path does not.
                                    new MenuEvent((byte) 31).send();
                                    ToastCompat.makeText(SettingsActivity.this, getString(R.string.vpn_set_connect_mode_toast1, shadowSocks ? "Shadowsocks" : "OpenVPN"), Toast.LENGTH_LONG).show();

                                    CounterState state = new CounterState();
                                    state.index = 16;
                                    state.active = true;
                                    state.ready = true;
                                    // Posted as sticky, so EventBus also delivers it to
                                    // subscribers that register after this call.
                                    EventBus.getDefault().postSticky(state);

                                    Intent intent = new Intent(FreeVPNApplication.getInstance(),
                                            MainActivityPagerSlidingTab.class);
                                    // NEW_TASK is added because the intent is built from the
                                    // application context, not from this activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("entry_from", 111);
                                    ActivityUtils.startActivitySafely(SettingsActivity.this, intent);
                                    return Unit.INSTANCE;
                                }
                            });
                }
            } else {
                // Same protocol chosen again: both radios and prefs are rewritten to the current
                // value, and shadowSocksEnabled already matches.
                shadowSocksHolder.rbButton.setChecked(enabled);
                openVpnHolder.rbButton.setChecked(!enabled);
                new MenuEvent(enabled ? (byte) 28 : (byte) 29).send();
                PrefHelper.getInstance().putBoolean("enable_shadowsocks", enabled);
                PrefHelper.getInstance().putBoolean("use_openvpn", !enabled);
                ToastCompat.makeText(SettingsActivity.this, getString(R.string.vpn_set_connect_mode_toast1, enabled ? "Shadowsocks" : "OpenVPN"), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Plain field holder; SettingsActivity$SettingsRadioButtonViewHolder_ViewBinding fills and
     * clears these fields.
     */
    static class SettingsRadioButtonViewHolder {
        @BindView(R.id.radiobutton_title)
        TextView rbTitle;
        @BindView(R.id.radiobutton_button)
        RadioButton rbButton;
        @BindView(R.id.radiobutton_hint)
        View rbHint;
    }
    @OnClick({
            R.id.check_in_reminder_item,
            R.id.settings_gdpr_clean_item,
            R.id.easy_connect_on,
            R.id.easy_connect_connected_on,
            R.id.easy_connect_off,
            R.id.auto_connect_item,
            R.id.auto_check_in_item,
            R.id.bypass_app_item,
    })
    public void onClick(View v) {

        // Dispatches taps on whole rows. The switch rows and the notification rows act as though
        // their control had been tapped.
        switch (v.getId()) {
            case R.id.check_in_reminder_item:
                // Flips the stored value. For example, a stored true, which is also the default,
                // gives checked = false.
                boolean checked = true != PrefHelper.getInstance().getBoolean("daily_sign_in_reminder_switch", true);
                mCheckInReminderSwitch.setCheckedAnimated(checked);
                break;
            case R.id.auto_check_in_item:
                checked = true != PrefHelper.getInstance().getBoolean("daily_sign_in_prompt_on_launch", true);
                mAutoCheckInSwitch.setCheckedAnimated(checked);
                break;
            case R.id.settings_gdpr_clean_item:
                Intent intent = new Intent(this, GDPR.GDPRCleanActivity.class);
                ActivityUtils.startActivitySafely(this, intent);
                new MenuEvent((byte) 32).send();
                break;
            case R.id.easy_connect_on:
                // findViewWithTag searches the tapped row's subtree for the radio carrying that
                // tag. A null result is handled by applyNotificationTag.
                applyNotificationTag(v.findViewWithTag("settings_rb_notif_on"));
                // Reports with newValue false; reportSettingChange ignores the value for these
                // three ids.
                reportSettingChange(v.getId(), false);
                break;
            case R.id.easy_connect_connected_on:
                applyNotificationTag(v.findViewWithTag("settings_rb_notif_on_when_connected"));
                reportSettingChange(v.getId(), false);
                break;
            case R.id.easy_connect_off:
                applyNotificationTag(v.findViewWithTag("settings_rb_notif_off"));
                reportSettingChange(v.getId(), false);
                break;
            case R.id.bypass_app_item:
                // Opens the bypass app list. onResume reloads the subtitle on return.
                AppListSettingActivity.Companion.start(this);
                new MenuEvent((byte) 26).send();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCheckedChanged(View v, boolean isChecked) {
        // Stores the new switch value under the pref key read in onCreate. Other ids store nothing
        // but are still passed on for reporting.
        switch (v.getId()) {
            case R.id.check_in_reminder_switch:
                PrefHelper.getInstance().putBoolean("daily_sign_in_reminder_switch", isChecked);
                break;
            case R.id.auto_check_in_switch:
                PrefHelper.getInstance().putBoolean("daily_sign_in_prompt_on_launch", isChecked);
                break;
            default:
                break;
        }
        reportSettingChange(v.getId(), isChecked);
    }

    /**
     * Maps a setting view id, plus the new value for the two switches, to a MenuEvent action code.
     * For example, the reminder switch turned on gives 6 and turned off gives 4. Ids not listed
     * clear shouldReport, so no event is sent.
     */
    private static void reportSettingChange(int id, boolean newValue) {
        int action = 0;
        boolean shouldReport = true;
        switch (id) {

            case R.id.easy_connect_on:
                action = 18;
                break;
            case R.id.easy_connect_connected_on:
                action = 19;
                break;
            case R.id.easy_connect_off:
                action = 20;
                break;

            case R.id.check_in_reminder_switch:
                action = newValue ? 6 : 4;
                break;
            case R.id.auto_check_in_switch:
                action = newValue ? 23 : 22;
                break;
            default:
                shouldReport = false;
                break;
        }
        if (shouldReport) {
            new MenuEvent((byte) action).send();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Back button.
                if (!isFinishing()) {
                    finish();
                }
                handle = true;
                break;
            default:
                // Items other than Home are left to the superclass.
                handle = super.onOptionsItemSelected(item);
                break;
        }
        return handle;
    }

    private void applyNotificationTag(View v) {
        // Returns at once on null, as when findViewWithTag found no match.
        if (v != null) {
            // Checks the radio first. If the view cannot be cast to RadioButton, the exception is
            // swallowed and the tag logic still runs.
            try {
                ((RadioButton) v).setChecked(true);
            } catch (Exception e) {

            }
            final Object tag = v.getTag();
            // Each branch unchecks the other two radios, so one mode stays selected, then writes
            // the notification pref and the easy-connect flag. The two modes that keep
            // notifications on send setMode(2001) followed by setMode(2000); Off sends only
            // setMode(2003).
            if ("settings_rb_notif_on".equals(tag)) {
                easyConnectOffHolder.rbButton.setChecked(false);
                easyConnectConnectedHolder.rbButton.setChecked(false);
                PrefHelper.getInstance().putBoolean("connection_noti_switch", true);
                PrefHelper.getInstance().setEasyConnectEnabled(true);
                VpnServiceManager.getInstance().setMode(2001);
                VpnServiceManager.getInstance().setMode(2000);
            } else if ("settings_rb_notif_on_when_connected".equals(tag)) {
                easyConnectAlwaysHolder.rbButton.setChecked(false);
                easyConnectOffHolder.rbButton.setChecked(false);
                PrefHelper.getInstance().putBoolean("connection_noti_switch", true);
                PrefHelper.getInstance().setEasyConnectEnabled(false);
                VpnServiceManager.getInstance().setMode(2001);
                VpnServiceManager.getInstance().setMode(2000);
            } else if ("settings_rb_notif_off".equals(tag)) {
                easyConnectAlwaysHolder.rbButton.setChecked(false);
                easyConnectConnectedHolder.rbButton.setChecked(false);
                PrefHelper.getInstance().putBoolean("connection_noti_switch", false);
                PrefHelper.getInstance().setEasyConnectEnabled(false);
                VpnServiceManager.getInstance().setMode(2003);
            }
        }
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        // Supplies root_layout as the single id for this BaseAppCompatActivity hook.
        return new int[] {
                R.id.root_layout
        };
    }
}
