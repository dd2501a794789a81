package com.ixbemex.itverb.data;

import com.ixbemex.itverb.App;

public class DatabaseHelper extends d.d.a.a {
    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(App.getInstance(), "itverb.db", null, 2);
        Q();
    }

    /**
     * Created lazily on first call; synchronized so concurrent first calls build only one helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }
}
