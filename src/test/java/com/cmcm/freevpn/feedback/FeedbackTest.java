/*
 * Drives the feedback form and FeedbackHelper against a StubServer. A CloudConfigServer handler
 * supplies feedback_report_url, which useEndpoint changes and syncs before each send, and a
 * FeedbackServer handler records each multipart report with its fields and files. Each test first
 * stores a device Android id, because the form sends it. Results reach the test through the main
 * looper, so the tests idle it in 10 ms steps until a flag is set or a toast appears, giving up
 * after 500 rounds (about 5 s).
 */
package com.cmcm.freevpn.feedback;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.cmcm.freevpn.R;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigSyncer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

import stubserver.CloudConfigServer;
import stubserver.FeedbackServer;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback form, its upload and the feedback server replacement. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static CloudConfigServer config;

    @BeforeClass
    public static void startServer() throws Exception {
        config = StubServer.start().handler("/cloudconfig");
    }

    @Before
    public void deviceId() {
        // a device has an Android id; the form sends it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e3f0c9b7d2e41");
        // Writes the same id to Settings.System as well, so that either settings table yields it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e3f0c9b7d2e41");
    }

    private static void useEndpoint(String path) throws Exception {
        // Points the feedback URL at a path on the StubServer. The sync makes the new URL take
        // effect before the next send.
        config.put("free_vpn", "cm_vpn", "feedback_report_url", StubServer.BASE + path);
        CloudConfigSyncer.getInstance().sync();
    }

    /**
     * Takes a one-element array so that a lambda can set the flag. It returns quietly after 500
     * rounds, leaving the asserts that follow to fail.
     */
    private static void idleUntil(boolean[] flag) throws InterruptedException {
        for (int i = 0; i < 500 && !flag[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void emptyDescriptionIsRefusedWithItsNotice() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText description = activity.findViewById(R.id.edit_fb_desc);
        // A description of only spaces counts as empty.
        description.setText("   ");
        // Losing focus is what runs the check.
        activity.onFocusChange(description, false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_require_container).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void sentFormArrivesWithItsFieldsAndImage() throws Exception {
        useEndpoint("/feedback/report");
        Application app = RuntimeEnvironment.getApplication();
        File image = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4x4 PNG gives the upload real image bytes to compare on the server side.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FeedbackServer server = StubServer.start().handler("/feedback/report");
        // Index of this test's report, since earlier tests may already have sent reports.
        int before = server.reports().size();
        final boolean[] done = {false};
        final boolean[] success = {false};

        FeedbackHelper.sendFeedback(app, "Slow speed", "Pages load slowly", "Email", "me@example.com",
                Collections.singletonList(image.getPath()), isSuccess -> {
                    success[0] = isSuccess;
                    done[0] = true;
                });
        idleUntil(done);

        assertTrue(success[0]);
        FeedbackServer.Report report = server.reports().get(before);
        assertEquals("Pages load slowly", report.fields.get("content"));
        assertEquals("Slow speed", report.fields.get("question_type"));
        assertEquals("me@example.com", report.fields.get("im_account"));
        // One image path gives image_num "1" and a single file part, image_0, named after the
        // file.
        assertEquals("1", report.fields.get("image_num"));
        // datas_snapshot is one string of key=value pairs separated by ";", and it includes the
        // contact type.
        assertTrue(report.fields.get("datas_snapshot").contains(";im_type=Email;"));
        assertEquals("shot.png", report.fileNames.get("image_0"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), report.files.get("image_0"));
    }

    @Test
    public void serverErrorReachesTheUserAsFailure() throws Exception {
        // No handler serves this path, so the send fails. The finally block restores the working
        // path for later tests.
        useEndpoint("/feedback/missing");
        try {
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edit_fb_desc)).setText("It disconnects");
            activity.findViewById(R.id.btn_submit).performClick();
            final boolean[] shown = {false};
            // Polls for any toast, up to 500 rounds of 10 ms each.
            for (int i = 0; i < 500 && !shown[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                shown[0] = ShadowToast.getLatestToast() != null;
                Thread.sleep(10);
            }
            assertEquals(activity.getString(R.string.vpn_mainpage_unstable_internet), ShadowToast.getTextOfLatestToast());
            // The form stays open after a failed send.
            assertFalse(activity.isFinishing());
        } finally {
            useEndpoint("/feedback/report");
        }
    }
}
