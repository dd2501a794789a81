/*
 * Reads the forms of one verb from VERB_LIST and writes decoded text back. listVerbItems builds
 * VerbItem objects through readVerbItem. saveVerbItems later takes such items and, on a new
 * thread, replaces each bracketed name with its decoded text, so later reads of those rows find no
 * brackets.
 */
package com.ixbemex.itverb.data.verbitem;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.utils.KeyProvider;
import com.ixbemex.itverb.utils.N;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the VERB_LIST database table.
 */

public class VerbItemDao {
    private static VerbItem readVerbItem(Cursor cursor) {
        int verb_id = cursor.getInt(cursor.getColumnIndex("id_verb"));
        int tense_id = cursor.getInt(cursor.getColumnIndex("id_tense"));
        int id_pron = cursor.getInt(cursor.getColumnIndex("id_pron"));
        // Names are trimmed, so isBracketed finds the brackets at the very ends even if the stored
        // value has surrounding spaces.
        String name = cursor.getString(cursor.getColumnIndex("name")).trim();
        return new VerbItem(verb_id, tense_id, id_pron, name);
    }

    static String decodeText(String encoded) {
        return N.decrypt(encoded, KeyProvider.getKey(App.getInstance()));
    }

    /* List the verb items for a verbId */
    public static List<VerbItem> listVerbItems(int verbId) {
        List<VerbItem> result = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();

        // Rows come grouped by tense, with pronouns in order within each tense.
        Cursor c = db.rawQuery("SELECT * from VERB_LIST where id_verb = ? order by id_tense,id_pron",
                new String[]{String.valueOf(verbId)});

        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(readVerbItem(c));
            c.moveToNext();
        }
        c.close();

        return result;
    }

    /* An item is bracketed if it starts with '[' and ends with ']' */
    static boolean isBracketed(String text) {
        // Empty text is rejected first so charAt is never called on it; "[x]" gives true, while
        // "[x" and "x]" give false.
        return (text.length() != 0) && (text.charAt(0) == '[') && (text.charAt(text.length() - 1) == ']');
    }

    /* Store the decoded text of encoded verb items in the background */
    public static void saveVerbItems(final ArrayList<VerbItem> verbItems) {
        // The lock covers only starting the thread, and the loop below runs afterwards, so the
        // list must not change while that thread reads it.
        synchronized (App.getInstance()) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

                    for (VerbItem verbItem : verbItems) {
                        if (verbItem.needsDecoding()) {
                            db.beginTransaction();
                            try {
                                ContentValues values = new ContentValues();
                                values.put("name", verbItem.getText());
                                // Rows are matched by raw name, not by verb, tense or pronoun, so
                                // every row holding the same encoded text receives the decoded
                                // text.
                                db.update("VERB_LIST",
                                        values,
                                        "name = ?",
                                        new String[]{verbItem.getRawText()});
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }

                }
            }).start();

        }
    }
}
