/*
 * Logs in and binds the VPN service that keeps the points, then redeems codes on
 * PromotionCodeActivity and reads the title of the dialog that answers.
 */
package com.cmcm.freevpn.ui;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Promotion codes against the API replacement (its codes: FREEVPN100 = 100 points). */
@RunWith(RobolectricTestRunner.class)
public class PromotionCodeActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the singletons that bindVpnService filled, before the next test.
        TestCloud.resetSingletons();
    }
    private PromotionCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        TestCloud.login("promo-device-01");
        TestCloud.bindVpnService();
        activity = Robolectric.buildActivity(PromotionCodeActivity.class).setup().get();
    }

    /**
     * Types the code, taps apply and polls until a dialog is showing, then returns that dialog's
     * title text. ShadowDialog tracks the latest dialog of the whole process.
     */
    private String redeem(String code) throws Exception {
        ((EditText) activity.findViewById(R.id.edit_text)).setText(code);
        activity.findViewById(R.id.btn_apply).performClick();
        TestCloud.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_safe_browsing_dialog_title)).getText().toString();
    }

    @Test
    public void goodCodeAddsPointsAndShowsReward() throws Exception {
        int before = AccountPlanManager.getInstance().getTotalQuota();
        // Success shows both in the title string and in the quota rising by exactly 100.
        assertEquals(activity.getString(R.string.vpn_invite_friends_success_dialog_title), redeem("FREEVPN100"));
        assertEquals(before + 100, AccountPlanManager.getInstance().getTotalQuota());
    }

    @Test
    public void unknownCodeShowsInvalidCode() throws Exception {
        assertEquals(activity.getString(R.string.vpn_invite_friends_invaild_dialog_title), redeem("NO-SUCH-CODE"));
    }
}
