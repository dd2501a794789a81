/*
 * Reads a version number as text from the "val" column of the INFO table and parses it as an int,
 * returning 0 when the table is empty.
 */
package com.ixbemex.itverb.data.info;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbemex.itverb.data.DatabaseHelper;

public class InfoDao {
    public static int getStoredVersion() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query("INFO", new String[]{"val"},
                null, null, null, null, null);
        cursor.moveToFirst();
        // The body returns on its first pass, so only the first row counts; a non-numeric value
        // makes parseInt throw.
        while (!cursor.isAfterLast()) {
            String verNumber = cursor.getString(cursor.getColumnIndex("val"));
            cursor.close();
            return Integer.parseInt(verNumber);
        }
        cursor.close();
        return 0;
    }
}
