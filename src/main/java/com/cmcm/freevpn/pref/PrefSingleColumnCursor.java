/*
 * Cursor with a single column named after one preference key and a single row holding that key's
 * string value. The value is read once in the constructor, so later changes to the preferences are
 * not seen by an open cursor.
 */
package com.cmcm.freevpn.pref;

import android.content.SharedPreferences;
import android.database.AbstractCursor;

final class PrefSingleColumnCursor extends AbstractCursor {
    private final String columnName;
    private final String value;

    PrefSingleColumnCursor(String column, SharedPreferences preference) {
        this.columnName = column;
        // Returns null when the key is absent or when getString is called with any column other
        // than 0.
        this.value = preference.getString(column, null);
    }

    @Override
    public final void close() {
        super.close();
    }


    @Override
    public final int getCount() {
        // Always one row, even when the key has no stored value.
        return 1;
    }

    @Override
    public final String[] getColumnNames() {
        return new String[]{columnName};
    }

    @Override
    public final String getString(int i) {
        if (i == 0) {
            return value;
        }
        return null;
    }

    @Override
    public final short getShort(int columnIndex) {
        return 0;
    }

    @Override
    public final int getInt(int columnIndex) {
        return 0;
    }

    @Override
    public final long getLong(int columnIndex) {
        return 0;
    }

    @Override
    public final float getFloat(int columnIndex) {
        return 0;
    }

    @Override
    public final double getDouble(int columnIndex) {
        return 0;
    }

    @Override
    public final boolean isNull(int columnIndex) {
        return false;
    }
}
