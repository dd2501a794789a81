/*
 * Background service that fetches SQL statements from a remote update feed split into four parts
 * and runs them against the local database, keeping its progress in preferences. onStartCommand
 * starts checkForUpdates on a new thread. That method reads the saved update time and version,
 * seeding them from the database on the first run, and calls fetchUpdates when a day has passed or
 * the version is below 10045. fetchUpdates picks the feed part from the version. Its callback
 * hands the sorted batch to applyUpdates, which runs it in one transaction, and then stores the
 * next version and the time. Network replies and failures end with stopSelf.
 */
package com.ixbemex.itverb.services;

import android.app.Service;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;

import com.ixbemex.itverb.App;
import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.data.info.InfoDao;
import com.ixbemex.itverb.utils.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

public class UpdateDbService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start of this service instance runs an update. Later start requests are
        // ended by their id instead of starting a second thread.
        if(startId != 1) {
            stopSelf(startId);
            return START_STICKY;
        }

        // The check reads preferences and the database, so it runs on its own thread rather than
        // in onStartCommand.
        new Thread(UpdateDbService.this::checkForUpdates).start();

        return START_STICKY;
    }

    /**
     * Only a 200 reply with a body counts. In that case the update time is saved even when the
     * batch is empty, so an empty reply still counts as a completed daily check. A return of 0
     * from applyUpdates means nothing was applied, and the stored version is left as it was.
     */
    private void handleVersionResponse(final Response<TreeMap<Integer, String>> response, final int base) {
        if(response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
            if(!response.body().isEmpty()) {
                int lastVersion = applyUpdates(response.body());

                if(lastVersion != 0) {
                    if(base != 0) lastVersion += base;
                    // Batch keys are relative to the part's base, so the stored version is base
                    // plus the last applied key plus one. For example, part 3 with last key 12
                    // stores 4009 + 12 + 1 = 4022, and the next fetch then asks part 3 to start at
                    // 13.
                    PreferenceStore.putString("field_ver_upd", String.valueOf(++lastVersion));
                }
            }

            long currentSeconds = System.currentTimeMillis() / 1000;
            PreferenceStore.putString("field_dt_upd", String.valueOf(currentSeconds));
        }

        stopSelf();
    }

    /**
     * A SQLiteException while reading the stored version yields 0, which sends the fetch to part 1
     * from its start.
     */
    private int readLocalVersion() {
        try {
            return InfoDao.getStoredVersion();
        } catch (SQLiteException e) {
            return 0;
        }
    }

    // Each update part numbers its entries from its own starting version
    private void fetchUpdates(int localVersion) {
        Call<TreeMap<Integer, String>> request;
        Callback<TreeMap<Integer, String>> callback;

        // The thresholds choose the part: above 10045 part 4, above 4009 part 3, above 2737 part
        // 2, otherwise part 1. The version minus the threshold, wrapped in double quotes, becomes
        // startAt; for example, version 5000 gives part 3 with startAt "991".
        if(localVersion > 10045) {
            int newPart4Version = localVersion - 10045;

            request = App.createApi().fetchDbPart4("\"" + newPart4Version + "\"");

            callback = new Callback<TreeMap<Integer, String>>() {
                @Override
                public void onResponse(Call<TreeMap<Integer, String>> call, Response<TreeMap<Integer, String>> response) {
                    handleVersionResponse(response, 10045);
                }

                // A failed request stops the service without touching the stored version or time,
                // so the same start key is tried on the next run.
                @Override
                public void onFailure(Call<TreeMap<Integer, String>> call, Throwable t) {
                    stopSelf();
                }
            };
        } else if(localVersion > 4009) {
            int newPart3Version = localVersion - 4009;

            request = App.createApi().fetchDbPart3("\"" + newPart3Version + "\"");

            callback = new Callback<TreeMap<Integer, String>>() {
                @Override
                public void onResponse(Call<TreeMap<Integer, String>> call, Response<TreeMap<Integer, String>> response) {
                    handleVersionResponse(response, 4009);
                }

                @Override
                public void onFailure(Call<TreeMap<Integer, String>> call, Throwable t) {
                    stopSelf();
                }
            };
        } else if(localVersion > 2737) {
            int newPart2Version = localVersion - 2737;

            request = App.createApi().fetchDbPart2("\"" + newPart2Version + "\"");

            callback = new Callback<TreeMap<Integer, String>>() {
                @Override
                public void onResponse(Call<TreeMap<Integer, String>> call, Response<TreeMap<Integer, String>> response) {
                    handleVersionResponse(response, 2737);
                }

                @Override
                public void onFailure(Call<TreeMap<Integer, String>> call, Throwable t) {
                    stopSelf();
                }
            };
        } else {
            request = App.createApi().fetchDbPart1("\"" + localVersion + "\"");

            callback = new Callback<TreeMap<Integer, String>>() {
                @Override
                public void onResponse(Call<TreeMap<Integer, String>> call, Response<TreeMap<Integer, String>> response) {
                    handleVersionResponse(response, 0);
                }

                @Override
                public void onFailure(Call<TreeMap<Integer, String>> call, Throwable t) {
                    stopSelf();
                }
            };
        }

        // enqueue returns at once and the reply is handled later in the callback, so the thread
        // started in onStartCommand ends here.
        request.enqueue(callback);
    }

    /**
     * On the first run the time is stored one day back, so diff comes out as 86400 and a fetch
     * always follows.
     */
    private void checkForUpdates() {
        int newVersion;
        String lastUpdate = PreferenceStore.getString("field_dt_upd");
        long currentSeconds = System.currentTimeMillis() / 1000;

        if (lastUpdate == null) {
            lastUpdate = String.valueOf(currentSeconds - 86400);
            PreferenceStore.putString("field_dt_upd", lastUpdate);
            newVersion = readLocalVersion();
            PreferenceStore.putString("field_ver_upd", String.valueOf(newVersion));
        } else {
            String verUpd = PreferenceStore.getString("field_ver_upd");
            newVersion = Integer.parseInt(verUpd);
        }

        long cachedTimestamp = Long.parseLong(lastUpdate);
        long diff = Math.abs(cachedTimestamp - currentSeconds);

        // Math.abs makes a saved time in the future count by its distance. A version below 10045
        // forces a fetch on every start whatever the time, so only part 4 waits a day between
        // checks. For example, a time saved 3600 s ago with version 12000 gives no fetch.
        if (diff >= 86400 || newVersion < 10045) fetchUpdates(newVersion);
    }

    /**
     * Runs the statements in ascending key order inside one transaction and returns the key of the
     * last one that ran, or 0 if none did.
     */
    private int applyUpdates(TreeMap<Integer, String> queries) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.beginTransaction();
        int newVersion;

        try {
            newVersion = 0;

            try {
                for (Map.Entry<Integer, String> entry : queries.entrySet()) {
                    String sql = entry.getValue();
                    db.execSQL(sql, new String[0]);
                    newVersion = entry.getKey();
                }
            } catch (SQLException ex) {
                // a failing statement ends the batch; the statements before it are still committed
                // and the version of the last of them is returned
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return newVersion;
    }
}
