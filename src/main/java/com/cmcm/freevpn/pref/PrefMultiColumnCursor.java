/*
 * Cursor that presents one preference value for each name in a projection, using each column name
 * as the key into the given SharedPreferences. The row count equals the column count, getString
 * reads the value for the requested column when asked, and the numeric getters always return 0
 * while isNull always returns false.
 */
package com.cmcm.freevpn.pref;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

final class PrefMultiColumnCursor extends AbstractCursor {
    private final String[] columns;
    private final SharedPreferences preferences;

    PrefMultiColumnCursor(String[] columns, SharedPreferences preferences) {
        this.columns = new String[columns.length];
        // Copies the array so later changes by the caller do not alter the columns this cursor
        // reports.
        System.arraycopy(columns, 0, this.columns, 0, columns.length);
        this.preferences = preferences;
    }

    @Override
    public final void close() {
        super.close();
    }

    @Override
    public final int getCount() {
        return columns != null ? columns.length : 0;
    }

    @Override
    public final String[] getColumnNames() {
        return columns != null ? columns : null;
    }

    @Override
    public final String getString(int type) {
        if (type >= columns.length) {
            new Exception("Column Out Of Index");
        }

        // Looks the value up at call time, so it reflects the preferences as they are now, and
        // returns null when the key is absent.
        final String key = columns[type];
        return preferences.getString(key, null);
    }

    @Override
    public final short getShort(int type) {
        return 0;
    }

    @Override
    public final int getInt(int type) {
        return 0;
    }

    @Override
    public final long getLong(int type) {
        return 0;
    }

    @Override
    public final float getFloat(int type) {
        return 0;
    }

    @Override
    public final double getDouble(int type) {
        return 0;
    }

    @Override
    public final boolean isNull(int type) {
        return false;
    }
}
