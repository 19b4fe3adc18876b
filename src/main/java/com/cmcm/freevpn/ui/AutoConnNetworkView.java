/*
 * Network tab of the auto-connect screen, with two rows that toggle auto-connect for Wi-Fi without
 * a password and Wi-Fi with one. The rows start from stored preferences, taps change only the
 * in-memory flags and the switches, and saveSwitches writes both flags back and reports a stat for
 * each one that is on.
 */
package com.cmcm.freevpn.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.AppPrefs;
import com.cmcm.freevpn.stats.StatsReporter;
import com.cmcm.freevpn.ui.view.BaseTabView;

/**
 * 自动连接-网络
 */

public class AutoConnNetworkView extends BaseTabView {
    private static final String TAG = AutoConnAppListView.class.getSimpleName();


    @Bind(R.id.ur)
    protected View mFreeNetworkSwitchView;
    private TextView freeNetworkLabel;
    private ToggleSwitchButton freeNetworkSwitch;
    /**
     * Mirrors the free-network switch and is stored only by saveSwitches.
     */
    private boolean freeWifiEnabled = false;

    @Bind(R.id.us)
    protected View mPasswordNetworkSwitchView;
    private TextView passwordNetworkLabel;
    private ToggleSwitchButton passwordNetworkSwitch;
    private boolean passwordWifiEnabled = false;

    public AutoConnNetworkView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.e3;
    }

    @Override
    protected final void initViews() {
        ButterKnife.bind(this);
        super.onFinishInflate();
        // Both rows reuse the child ids jw and jx, so each lookup is scoped to its own row view.
        freeNetworkSwitch = (ToggleSwitchButton) mFreeNetworkSwitchView.findViewById(R.id.jw);
        passwordNetworkSwitch = (ToggleSwitchButton) mPasswordNetworkSwitchView.findViewById(R.id.jw);
        freeNetworkLabel = (TextView) mFreeNetworkSwitchView.findViewById(R.id.jx);
        passwordNetworkLabel = (TextView) mPasswordNetworkSwitchView.findViewById(R.id.jx);

        // Both flags default to off when no preference has been stored.
        freeWifiEnabled = AppPrefs.getInstance().getBoolean("auto_conn_free_wifi_switch", false);
        passwordWifiEnabled = AppPrefs.getInstance().getBoolean("auto_conn_password_wifi_switch", false);

        freeNetworkSwitch.setChecked(freeWifiEnabled);
        passwordNetworkSwitch.setChecked(passwordWifiEnabled);

        freeNetworkLabel.setText("Connected to Wi-Fi without password");
        passwordNetworkLabel.setText("Connected to Wi-Fi with password");
    }

    @OnClick({R.id.ur, R.id.us})
    public void onClick(View view) {
        // Matched by view id; a click from any other view changes nothing.
        if (mFreeNetworkSwitchView != null && mFreeNetworkSwitchView.getId() == view.getId()) {
            freeWifiEnabled = !freeWifiEnabled;
            freeNetworkSwitch.setChecked(freeWifiEnabled);
        } else if (mPasswordNetworkSwitchView != null && mPasswordNetworkSwitchView.getId() == view.getId()) {
            passwordWifiEnabled = !passwordWifiEnabled;
            passwordNetworkSwitch.setChecked(passwordWifiEnabled);
        }
    }

    @Override
    public final void saveSwitches() {
        // Both flags are written on every save, whether or not they changed.
        saveSwitchState(R.id.ur, freeWifiEnabled);
        saveSwitchState(R.id.us, passwordWifiEnabled);
        // Stats are sent only for switches that end up on; for example, free on and password off
        // reports only 1007.
        if (freeWifiEnabled) {
            StatsReporter.getInstance();
            StatsReporter.report(1007);
        }
        if (passwordWifiEnabled) {
            StatsReporter.getInstance();
            StatsReporter.report(1008);
        }
    }

    /**
     * Maps a row's view id to its preference key; any other id is ignored without error.
     */
    private static void saveSwitchState(int switchViewId, boolean enabled) {
        switch (switchViewId) {
            case R.id.ur:
                AppPrefs.getInstance().putBoolean("auto_conn_free_wifi_switch", enabled);
                break;
            case R.id.us:
                AppPrefs.getInstance().putBoolean("auto_conn_password_wifi_switch", enabled);
                break;
        }

    }
}
