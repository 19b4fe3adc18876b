/*
 * Opens AboutActivity and checks the exact form of the text in its version field.
 */
package com.cmcm.freevpn.ui;

import android.widget.TextView;

import com.cmcm.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** versionCode 10631014 reads " 1.6.3.1014", followed by the last 5 characters of the device id. */
    @Test
    public void showsVersionFromVersionCodeAndDeviceIdTail() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.version_code_txt)).getText().toString();
        // The pattern needs a space at each end and exactly five characters inside the
        // parentheses. Any five characters pass, since the device id varies.
        assertTrue(version, version.matches(" 1\\.6\\.3\\.1014 \\(.{5}\\) "));
    }
}
