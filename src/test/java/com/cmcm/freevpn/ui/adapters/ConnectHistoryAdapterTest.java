/*
 * Checks that connection sessions written to the content provider appear on the history screen.
 * Two sessions are inserted for the same day, and the activity is opened. The first bar of the day
 * chart in row 0 is clicked, and the list is laid out. The text of every TextView is then gathered
 * and checked for the formatted duration and byte counts.
 */
package com.cmcm.freevpn.ui.adapters;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.ConnectHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectHistoryAdapterTest {

    /**
     * Inserts one session row into the provider's session table with region "us" and zero upload,
     * as the activity would find it after a real connection.
     */
    private static void storeSession(String id, long start, long duration, long download) {
        ContentValues session = new ContentValues();
        session.put("_ID", id);
        session.put("region_id", "us");
        session.put("start_time", start);
        session.put("duration", duration);
        session.put("download", download);
        session.put("upload", 0L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.cmcm.freevpn.provider.connection_provider/connected_info_session"), session);
    }

    /**
     * Walks the view tree depth first and adds the text of every TextView to out, in order. It
     * returns the same list so calls can be nested.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Sessions stored through the provider show on the history screen once their day is picked. */
    @Test
    public void pickedDayListsItsStoredSessions() {
        // A fixed start time keeps the test independent of the clock; the second session starts
        // 3600000 ms, one hour, later, so both are expected under the same chart bar.
        long day = 1700000000000L;
        // The values are chosen for exact formatting: 125000 ms is 2 min 5 s, shown as "02:05";
        // 1572864 is 1.5 × 1048576 bytes, shown as "1.50MB"; 1536 is 1.5 × 1024, shown as
        // "1.50KB".
        storeSession("a", day, 125000L, 1572864L);
        storeSession("b", day + 3600000L, 60000L, 1536L);
        ConnectHistoryActivity activity = Robolectric.setupActivity(ConnectHistoryActivity.class);
        RecyclerView list = activity.findViewById(R.id.ez);
        // Lets the activity's queued loading finish so the chart row exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the day chart; its first bar is the stored day.
        RecyclerView chart = (RecyclerView) list.getChildAt(0);
        chart.getChildAt(0).performClick();
        // Exact 480 × 2000 specs make every row of the list get bound and laid out, so their
        // TextViews exist when the texts are collected.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);

        assertEquals(4 + 2, list.getAdapter().getItemCount());
        List<String> shown = texts(list, new ArrayList<String>());
        assertTrue(shown.toString(), shown.contains("02:05"));
        assertTrue(shown.toString(), shown.contains("1.50MB"));
        assertTrue(shown.toString(), shown.contains("1.50KB"));
    }
}
