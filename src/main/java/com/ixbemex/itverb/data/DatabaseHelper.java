/*
 * Lazily builds one process-wide SQLiteAssetHelper for the bundled "itverb.db" at version 2;
 * getInstance is synchronized so concurrent first calls share one helper.
 */
package com.ixbemex.itverb.data;

import com.ixbemex.itverb.App;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseHelper extends SQLiteAssetHelper {
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(App.getInstance(), "itverb.db", null, 2);
        setForcedUpgrade();
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }
}
