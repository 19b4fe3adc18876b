package com.cmcm.freevpn.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ChromeBookmarks {
    /**
     * Returns the url of the first row the Chrome bookmarks provider gives for "bookmark = 0".
     * Returns "" when there is no cursor, no rows, or any step throws. The cursor is closed on
     * every path.
     */
    public static String getFirstBookmarkUrl(Context context) {
        Cursor cursor = null;
        String url = "";
        try {
            String[] bookmarks = {"title", "url"};
            Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
            cursor = context.getContentResolver().query(uri, bookmarks, "bookmark = 0", null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.moveToFirst() && cursor.getCount() > 0 && !cursor.isAfterLast()) {
                    String title = cursor.getString(cursor.
                            getColumnIndex("title"));
                    url = cursor.getString(cursor.
                            getColumnIndex("url"));
                    new StringBuilder("title = ").append(title).append(" url = ").append(url);
                    DebugLog.stop();
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }
}
