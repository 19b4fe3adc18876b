/*
 * Checks the wish wall screen end to end against the stub server. The test first starts the
 * service process until its cloud config points the API host at the stub server, then stops it. It
 * logs in a fresh device and saves the token and user info. Next it opens the activity, waits for
 * five wishes and reads the second row's title. It then confirms a vote in the dialog and checks
 * that the first wish's progress rose by 10 and that the user's quota on the server dropped to 90.
 */
package com.cmcm.freevpn.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.config.CloudConfig;
import com.drarivik.cloudconfig.state.CloudConfigState;
import com.taltezo.essential.ServiceProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wish wall shows the API replacement's wishes, and a vote spends the user's points there. */
@RunWith(RobolectricTestRunner.class)
public class WishWallActivityTest {

    /**
     * Polls up to 200 times, sleeping 25 ms of real time and draining the main looper between
     * checks, which gives background work about five seconds. The final assert fails the test if
     * the condition is still false after that.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so a failed assertion still leaves no service process running for
        // the next test.
        ServiceProcess.stop();
    }

    @Test
    public void listsTheWishesAndAVoteSpendsPoints() throws Exception {
        StubServer.start();
        ServiceProcess.start();
        // Only the fetched config is needed, so the process is stopped as soon as the host equals
        // the stub server's base.
        ServiceProcess.await(() -> CloudConfig.INSTANCE.getApiHost().equals(StubServer.BASE));
        ServiceProcess.stop();
        // Lets the main process's config state read what the service process stored.
        CloudConfigState.setContext(RuntimeEnvironment.getApplication());
        VpnCloudService cloud = VpnCloudService.getInstance();
        // A random UUID makes each run log in as a new user, so the quota starts from the same
        // amount every time.
        LoginInfo login = cloud.loginByUuid(UUID.randomUUID().toString()).blockingFirst();
        Token token = new Token();
        token.setToken(login.getToken());
        token.setRefreshToken(login.getRefreshToken());
        PrefHelper.getInstance().setToken(token);
        PrefHelper.getInstance().setUserInfo(login.getUserInfo());

        final WishWallActivity activity = Robolectric.buildActivity(WishWallActivity.class).setup().get();
        // The list loads asynchronously; the stub server's wish list has five entries.
        await(() -> activity.wishListAdapter.items.size() == 5);
        RecyclerView list = activity.findViewById(R.id.ez);
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("More server regions", ((TextView) row.itemView.findViewById(R.id.ls)).getText().toString());
        long before = activity.wishListAdapter.items.get(0).getProgress();

        row.itemView.performClick();
        // Clicking a wish row opens a confirmation dialog; its positive button sends the vote.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the vote's callbacks posted to the main thread before the progress is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 10, activity.wishListAdapter.items.get(0).getProgress());
        // The quota is read back from the server, and polled because the spend lands
        // asynchronously.
        await(() -> cloud.getUserInfo().blockingFirst().getTotalQuota() == 90);
    }
}
