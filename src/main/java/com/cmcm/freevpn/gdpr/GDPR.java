/*
 * Wraps the consent flow around PrefHelper's policy-GDPR flag. requestConsent answers at once when
 * it can. Otherwise it builds a GdprDialogHelper, wires both buttons and shows it, and the
 * listener then runs from a button click. Only the positive button writes the pref and enables
 * KInfocClient, so declining leaves the stored value as it was.
 */
package com.cmcm.freevpn.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report.GdprDialogAction;
import com.cmcm.freevpn.ui.dialog.GdprDialogHelper;
import com.drarivik.common.kinfoc.KInfocClient;

/**
 * Asks for the data-use consent once and stores the answer in the "policy_gdpr_enable" pref.
 * Reporting (KInfocClient) and ads wait for it.
 */
public final class GDPR {

    public interface OnConsentListener {
        void onConsentResult(boolean successful);
    }

    private GDPR() {
    }

    /** Set on the first launch (FreeVPNApplication), so the settings row shows from then on. */
    public static boolean isGdprRequired() {
        return PrefHelper.getInstance().getBoolean("policy_gdpr_required", false);
    }

    /**
     * With consent already stored, or with no activity to show the dialog in, the stored answer is
     * passed on at once; otherwise the consent dialog is shown and the user's answer is stored and
     * passed on.
     */
    public static void requestConsent(Context context, final OnConsentListener listener) {
        final PrefHelper pref = PrefHelper.getInstance();
        // A non-Activity context cannot host the dialog, so when no consent is stored it gets
        // false at once.
        if (pref.isPolicyGdprEnabled() || !(context instanceof Activity)) {
            listener.onConsentResult(pref.isPolicyGdprEnabled());
            return;
        }
        final GdprDialogHelper helper = new GdprDialogHelper(context);
        helper.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pref is written before the listener runs, so any code the listener triggers
                // already sees consent as granted.
                pref.setPolicyGdprEnabled(true);
                KInfocClient.enable();
                GdprDialogAction.show((byte) 1, (byte) 2);
                helper.dismiss();
                listener.onConsentResult(true);
            }
        });
        helper.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored on decline, so the dialog appears again on the next request.
                GdprDialogAction.show((byte) 1, (byte) 3);
                helper.dismiss();
                listener.onConsentResult(false);
            }
        });
        // The shown event is reported only when showContent returns true.
        if (helper.dialog.showContent()) {
            GdprDialogAction.show((byte) 1, (byte) 1);
        }
    }

    /** Settings' GDPR row: withdraws the consent, then the main screen asks for it again. */
    public static final class GDPRCleanActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PrefHelper.getInstance().setPolicyGdprEnabled(false);
            // CLEAR_TASK together with NEW_TASK drops the activities of the old task, so the main
            // screen starts fresh and reads the cleared flag.
            startActivity(new Intent(this, MainActivityPagerSlidingTab.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
}
