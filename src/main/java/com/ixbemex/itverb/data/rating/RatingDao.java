/*
 * Keeps per-day scores in the RATING table and sums them. saveRating moves the date to the start
 * of its day and tries an insert inside a transaction. If the insert raises a constraint error, it
 * adds the score to the row with the same day instead. getTotalScore adds the score column over
 * every row.
 */
package com.ixbemex.itverb.data.rating;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.utils.DateUtils;

import java.util.Date;

public class RatingDao {

    public static boolean saveRating(Rating rating) {
        // Normalizing makes every rating from one day share one dat value; e.g. if that day's row
        // already holds 5, saving a score of 3 leaves 8.
        Date scoreDate = DateUtils.startOfDay(rating.getDate());
        ContentValues values = new ContentValues();
        values.put("dat", scoreDate.getTime());
        values.put("score", rating.getScore());
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        boolean successful = true;
        try {
            try {
                successful = database.insertOrThrow("RATING", null, values) != -1;
            } catch (SQLiteConstraintException e) {
                // A row for this date already exists: add the score to it.
                try {
                    database.execSQL("UPDATE RATING SET score = score + ? WHERE dat = ?", new String[]{String.valueOf(rating.getScore()), String.valueOf(scoreDate.getTime())});
                } catch (SQLException ex) {
                    successful = false;
                }
            }
            // Reached whether or not the update failed, so the transaction commits either way; the
            // returned flag reports the failure.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return successful;
    }

    /**
     * Sums in Java over every row; an empty table gives 0.
     */
    public static int getTotalScore() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.query("RATING", new String[]{"score"}, null, null, null, null, null);
        cursor.moveToFirst();
        int totalScore = 0;
        while (!cursor.isAfterLast()) {
            totalScore += cursor.getInt(cursor.getColumnIndex("score"));
            cursor.moveToNext();
        }
        cursor.close();
        return totalScore;
    }
}
