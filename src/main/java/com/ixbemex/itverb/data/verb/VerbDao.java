/*
 * Reads and writes rows of the VERB table through the DatabaseHelper singleton. Queries turn
 * cursor rows into Verb objects with readVerb. listVerbs orders them in SQL by the it column, then
 * regroups them in memory by favourite flag or learning status. Stored text fields are passed
 * through decodeText when read for display. Favourite and status writes run on the caller's
 * thread, while synonym writes run on a new thread. The f column packs one learned flag per
 * position as binary digits, which updateStatus edits through toBinary16.
 */
package com.ixbemex.itverb.data.verb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import androidx.core.util.Pair;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.data.status.LearnStatus;
import com.ixbemex.itverb.data.status.SortMode;
import com.ixbemex.itverb.data.status.VerbStatusResolver;
import com.ixbemex.itverb.utils.KeyProvider;
import com.ixbemex.itverb.utils.N;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Access to the VERB database table.
 * Provides methods to list verbs, fetch translations,
 * and update verb attributes.
 */
public class VerbDao {

    /**
     * Converts a database cursor row into a Verb object.
     */
    private static Verb readVerb(Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, and only fav is checked for that, so id,
        // synonym, it and f must be in the query result.
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String synonym = cursor.getString(cursor.getColumnIndex("synonym"));
        // The infinitive is trimmed here, and a null it value throws.
        String it = cursor.getString(cursor.getColumnIndex("it")).trim();
        long statusNumber = cursor.getLong(cursor.getColumnIndex("f"));
        // The -1 default stands for a query without the fav column, so such verbs never equal the
        // 1 that listVerbs treats as a favourite.
        int favorite = -1;
        int favIndex = cursor.getColumnIndex("fav");
        if (favIndex != -1) {
            favorite = cursor.getInt(favIndex);
        }
        return new Verb(id, synonym, it, statusNumber, favorite);
    }

    /**
     * Decodes an encrypted string using the app’s key.
     *
     * @param encoded Encrypted string.
     * @return Decoded plain text.
     */
    public static String decodeText(String encoded) {
        // Passes the text to N.decrypt together with the key KeyProvider returns for the App
        // instance; shared by Verb.getSynonym and getVerbTranslations.
        return N.decrypt(encoded, KeyProvider.getKey(App.getInstance()));
    }

    /**
     * Converts a JSONArray into an integer array.
     */
    private static int[] toIntArray(JSONArray jsonArray) throws JSONException {
        // A non-integer element makes getInt throw JSONException, which getVerbTexts passes on to
        // its caller.
        int[] intArray = new int[jsonArray.length()];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = jsonArray.getInt(i);
        }
        return intArray;
    }

    /**
     * Returns all verbs sorted according to the selected mode.
     *
     * Sorting options:
     * - Favorites first
     * - Learning progress
     * - Alphabetical order
     *
     * @param sortMode Sorting mode.
     * @return Sorted list of verbs.
     */
    public static List<Verb> listVerbs(SortMode sortMode) {
        List<Verb> result = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // Selects all columns with rows ordered by it; orderClause makes every mode except
        // DESCENDING ascending, and each group built below keeps this order.
        Cursor c = db.query("VERB",
                null,
                null,
                null,
                null,
                null,
                orderClause(sortMode));

        // Favourites come first, then the rest, both alphabetical: rows amare (fav 0), bere (fav
        // 1) and cadere (fav 1) give bere, cadere, amare.
        if (sortMode.equals(SortMode.FAVORITE)) {

            List<Verb> favorites = new ArrayList<>();
            List<Verb> others = new ArrayList<>();

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Verb verb = readVerb(c);
                // Only the value 1 counts; 0 and the -1 default both go to others.
                if (verb.getFavorite() == 1) {
                    favorites.add(verb);
                } else {
                    others.add(verb);
                }
                c.moveToNext();
            }

            result.addAll(favorites);
            result.addAll(others);

        } else if (sortMode.equals(SortMode.USE)) {

            List<Verb> learned = new ArrayList<>();
            List<Verb> inProgress = new ArrayList<>();
            List<Verb> untouched = new ArrayList<>();

            c.moveToFirst();
            while (!c.isAfterLast()) {
                Verb verb = readVerb(c);
                // VerbStatusResolver decides the status from the Verb; anything not LEARNED or
                // IN_PROCESS lands in untouched, which goes last.
                LearnStatus status = VerbStatusResolver.statusOf(verb);

                if (status.equals(LearnStatus.LEARNED)) {
                    learned.add(verb);
                } else if (status.equals(LearnStatus.IN_PROCESS)) {
                    inProgress.add(verb);
                } else {
                    untouched.add(verb);
                }
                c.moveToNext();
            }

            result.addAll(learned);
            result.addAll(inProgress);
            result.addAll(untouched);

        } else {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                result.add(readVerb(c));
                c.moveToNext();
            }
        }
        // Closed only after every row has been copied into Verb objects, so the returned list
        // holds no cursor data.
        c.close();

        return result;
    }

    /**
     * Returns English and Russian translations for a given verb id.
     *
     * @param id Verb identifier.
     * @return Pair containing English and Russian translations.
     */
    public static Pair<String, String> getVerbTranslations(int id) {

        // Returned for every failure case, whether a query error, missing columns or no row with
        // this id, so callers get two empty strings.
        Pair<String, String> nullPair = new Pair<>("", "");

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Cursor c;
        try {
            c = db.rawQuery(
                    "SELECT en, ru from VERB where id = ?",
                    new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
            return nullPair;
        }

        // Only the first matching row is used.
        if (c.moveToNext()) {

            int enIndex = c.getColumnIndex("en");
            int ruIndex = c.getColumnIndex("ru");

            if (enIndex == -1 || ruIndex == -1) {
                c.close();
                return nullPair;
            }

            String en = c.getString(enIndex).trim();
            String ru = c.getString(ruIndex).trim();
            c.close();

            // Empty values stay empty instead of being passed to decodeText.
            if (!en.isEmpty()) {
                en = decodeText(en);
            }

            if (!ru.isEmpty()) {
                ru = decodeText(ru);
            }

            return new Pair<>(en, ru);
        }
        c.close();

        return nullPair;
    }

    /**
     * Converts a SortMode into an SQL ORDER BY clause.
     */
    private static String orderClause(SortMode sortMode) {
        // Every mode except DESCENDING sorts ascending, including FAVORITE and USE, whose groups
        // in listVerbs rely on it.
        switch (sortMode) {
            case DESCENDING:
                return "it DESC";
            default:
                return "it ASC";
        }
    }

    /**
     * Returns verb texts based on a JSON array of verb ids.
     *
     * @param serializedIds JSON string containing verb ids.
     * @return Array of verb infinitive strings.
     */
    public static String[] getVerbTexts(String serializedIds)
            throws JSONException {

        // Malformed JSON throws JSONException before the database is opened.
        int[] ids = toIntArray(new JSONArray(serializedIds));
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        List<String> verbTexts = new ArrayList<>();
        // Runs one query per id in the array's order; duplicates repeat, and an unknown id adds an
        // empty string, so the result has one entry per id. For example, "[3,99]" with no row 99
        // gives the text of 3, then "".
        for (int id : ids) {
            verbTexts.add(queryInfinitive(db, id));
        }

        return verbTexts.toArray(new String[verbTexts.size()]);
    }

    /**
     * Finds verb by id.
     */
    private static Verb findVerbById(int id) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * from VERB where id = ?", new String[]{String.valueOf(id)});
        // Returns null when no row has this id; readFirstVerb closes the cursor either way.
        return readFirstVerb(c);
    }

    /**
     * Finds verb by infinitive text.
     */
    public static Verb findVerbByInfinitive(String it) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // Compares it exactly against the stored value, which readVerb only trims after reading.
        Cursor c = db.rawQuery("SELECT * from VERB where it = ?", new String[]{it});
        return readFirstVerb(c);
    }

    /**
     * Reads the cursor's first row as a verb, or null when it has none, and closes the cursor.
     */
    private static Verb readFirstVerb(Cursor c) {
        // The finally closes the cursor on the found and empty paths, and also if readVerb throws.
        try {
            if (c.moveToNext()) {
                return readVerb(c);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Retrieves infinitive text by verb id.
     */
    private static String queryInfinitive(SQLiteDatabase db, int verbId) {
        Cursor c = db.rawQuery("SELECT it from VERB where id = ?", new String[]{String.valueOf(verbId)});

        try {
            if (c.moveToNext()) {
                // Unlike readVerb, this returns the text untrimmed.
                return c.getString(c.getColumnIndex("it"));
            }
            return "";
        } finally {
            c.close();
        }
    }

    /**
     * Tests if the string is unbracketed.
     */
    public static boolean isUnbracketed(String text) {
        // True unless both brackets occur somewhere in the text, in any order: "abc" and "a]" give
        // true, while "[abc]" and "]x[" give false.
        return !(text.contains("[") && text.contains("]"));
    }

    /**
     * Converts long to 16-bit binary string.
     */
    private static String toBinary16(long n) {
        // Values needing more than 16 digits are returned unpadded and longer. For example, 5
        // gives "101", which is padded with 13 zeros to "0000000000000101".
        String s = Long.toString(n, 2);
        int missingZeros = 16 - s.length();
        if (missingZeros > 0) {
            String prefix = "";
            for (int i = 0; i < missingZeros; i++) {
                prefix = prefix + "0";
            }
            s = prefix + s;
        }
        return s;
    }

    /**
     * Updates synonym text for a verb.
     */
    public static void updateSynonym(final int verb_id, final String synonym) {
        // The lock on the App instance covers only creating and starting the thread. The update
        // itself runs later on that thread, so this method returns before the row changes.
        synchronized (App.getInstance()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                    // The single update is committed only if it returns without throwing.
                    db.beginTransaction();
                    try {
                        ContentValues values = new ContentValues();
                        values.put("synonym", synonym);
                        db.update("VERB", values, "id = ?", new String[]{String.valueOf(verb_id)});
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }).start();
        }
    }

    /**
     * Updates favorite flag for verb.
     */
    public static void updateFavorite(int verb_id, int statusFavorite) {
        // Runs synchronously on the caller's thread without a transaction; an id with no row
        // changes nothing.
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fav", statusFavorite);
        db.update("VERB", values, "id = ?", new String[]{String.valueOf(verb_id)});
    }

    /**
     * Updates learning status bit for given verb.
     */
    public static void updateStatus(int verb_id, int db_position, LearnStatus learnStatus) {
        // Reads the current f value first, so the write below changes one digit and keeps all the
        // others.
        Verb verb = findVerbById(verb_id);
        char[] binStr = toBinary16(verb.getStatusNumber()).toCharArray();
        // db_position counts from the right, where 1 is the least significant digit, and must lie
        // between 1 and the string length. For example, status 5 ("...0101") at position 2 with
        // LEARNED gives "...0111", stored as 7; any other status writes '0' there.
        if (learnStatus == LearnStatus.LEARNED)
            binStr[binStr.length - db_position] = '1';
        else
            binStr[binStr.length - db_position] = '0';
        String newVerbStatusBin = new String(binStr);
        // Parsed back in base 2, so the zeros that toBinary16 padded on the left do not change the
        // value.
        long newVerbStatus = Long.parseLong(newVerbStatusBin, 2);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("f", newVerbStatus);
        db.update("VERB", values, "id = ?", new String[]{String.valueOf(verb_id)});
    }
}
