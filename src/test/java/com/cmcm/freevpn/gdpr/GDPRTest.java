/*
 * Checks GDPR.requestConsent against the consent flag stored in PrefHelper. For an Activity with
 * no stored consent it shows a dialog and answers only after a button press. Stored consent, or a
 * Context that is not an activity, gets its answer at once. Answers are collected in a list so
 * that both their number and their order can be asserted.
 */
package com.cmcm.freevpn.gdpr;

import android.app.Activity;
import android.app.Dialog;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {

    /** Without stored consent an activity gets the dialog; Agree stores consent and answers true. */
    @Test
    public void consentDialogStoresTheAnswer() {
        // Starts from no stored consent.
        PrefHelper.getInstance().setPolicyGdprEnabled(false);
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Boolean> answers = new ArrayList<>();
        GDPR.requestConsent(activity, answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is answered while the dialog is still open.
        assertTrue(answers.isEmpty());

        // The positive button stores the flag, delivers true and dismisses the dialog, all in one
        // click.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertTrue(PrefHelper.getInstance().isPolicyGdprEnabled());
        assertFalse(dialog.isShowing());

        // Once given, it is answered at once, without a dialog.
        GDPR.requestConsent(activity, answers::add);
        assertEquals(2, answers.size());
        assertTrue(answers.get(1));
    }

    /** The Application (no activity) is told the stored answer at once: no consent yet means false. */
    @Test
    public void applicationIsAnsweredWithTheStoredConsent() {
        PrefHelper.getInstance().setPolicyGdprEnabled(false);
        final List<Boolean> answers = new ArrayList<>();
        // The Application is a Context but not an Activity, so no dialog is shown. The call is
        // answered at once with the stored value, false.
        GDPR.requestConsent(org.robolectric.RuntimeEnvironment.getApplication(), answers::add);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
    }
}
