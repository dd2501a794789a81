/*
 * Checks the database update service that MainActivity starts. Each test runs the service against
 * the local update server, then checks which SQL statements reached the verb tables and which
 * version and update time were stored. runUpdate is the shared step: it blocks until the service
 * writes a new, recent update time, so every assertion after it sees a finished run. The second
 * test rewrites the served part file between two runs to show that a run resumes from the stored
 * version.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixbemex.itverb.activities.MainActivity;
import com.ixbemex.itverb.data.verb.VerbDao;
import com.ixbemex.itverb.data.verbitem.VerbItemDao;
import com.ixbemex.itverb.services.UpdateDbService;
import com.ixbemex.itverb.utils.PreferenceStore;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UpdateDbServiceTest extends AppTest {

    /** Runs the service that MainActivity starts, until it stores the time of its update. */
    private static void runUpdate() throws Exception {
        // setup() takes the activity through its start-up, which is where it asks for the service.
        // Robolectric only records that request, so the service is built by hand below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateDbService.class.getName(), service.getComponent().getClassName());
        String before = PreferenceStore.getString("field_dt_upd");
        // Runs the recorded intent directly, since Robolectric does not start services on its own;
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateDbService.class, service).create().startCommand(0, 1);
        // The stored time is in seconds, so it is scaled to milliseconds here. It must also have
        // changed from the value read before the start and be no older than five seconds.
        waitFor(() -> PreferenceStore.getString("field_dt_upd") != null
                && !PreferenceStore.getString("field_dt_upd").equals(before)
                && Long.parseLong(PreferenceStore.getString("field_dt_upd")) * 1000 > System.currentTimeMillis() - 5000);
        main.finish();
    }

    @Test
    public void appliesStatementsOfFirstPartAndStoresVersionAndTime() throws Exception {
        startServer();
        assertNull(VerbDao.findVerbByInfinitive("cantare"));
        runUpdate();
        assertEquals(12, VerbDao.findVerbByInfinitive("cantare").getVerbId());
        assertEquals("canto", VerbItemDao.listVerbItems(12).get(0).getText());
        assertEquals("3", PreferenceStore.getString("field_ver_upd"));
    }

    @Test
    public void laterPartsCountFromTheirBaseAndAFailingStatementStopsTheBatch() throws Exception {
        Path data = Files.createTempDirectory("parts");
        // Key 265 updates a table that does not exist, so its statement fails.
        Files.writeString(data.resolve("updatedb2.json"), "{"
                + "\"262\": \"UPDATE VERB SET fav = 1 WHERE it = 'fare'\","
                + "\"263\": \"UPDATE VERB SET fav = 1 WHERE it = 'dormire'\","
                + "\"264\": \"UPDATE VERB SET fav = 1 WHERE it = 'essere'\","
                + "\"265\": \"UPDATE NO_SUCH_TABLE SET x = 1\","
                + "\"266\": \"UPDATE VERB SET fav = 1 WHERE it = 'vendere'\"}");
        Files.writeString(data.resolve("updatedb.json"), "{\"0\": \"UPDATE VERB SET fav = 1 WHERE it = 'avere'\"}");
        startServer(data);
        // A minute-old time makes the value read before the run differ from the recent one the run
        // stores, which the wait in runUpdate depends on.
        PreferenceStore.putString("field_dt_upd", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        // 3000 lies past the first part, so that part's only statement, for avere, is not applied.
        PreferenceStore.putString("field_ver_upd", "3000");
        runUpdate();
        // 3000 is in the second part, from its key 263; the statements before the failing one stay
        // and the next update starts at the failing one
        assertEquals(0, VerbDao.findVerbByInfinitive("fare").getFavorite());
        assertEquals(1, VerbDao.findVerbByInfinitive("dormire").getFavorite());
        assertEquals(1, VerbDao.findVerbByInfinitive("essere").getFavorite());
        assertEquals(0, VerbDao.findVerbByInfinitive("vendere").getFavorite());
        assertEquals(0, VerbDao.findVerbByInfinitive("avere").getFavorite());
        // 264 is the last key applied, and 264 + 2737 + 1 = 3002 points back at key 265, the
        // failing statement.
        assertEquals(String.valueOf(264 + 2737 + 1), PreferenceStore.getString("field_ver_upd"));

        // The next run starts at key 265. Key 264 would reset essere, yet essere stays a favourite
        // below, while 265 now succeeds.
        Files.writeString(data.resolve("updatedb2.json"), "{\"264\": \"UPDATE VERB SET fav = 0 WHERE it = 'essere'\","
                + "\"265\": \"UPDATE VERB SET fav = 1 WHERE it = 'fare'\","
                + "\"270\": \"UPDATE VERB SET fav = 1 WHERE it = 'vendere'\"}");
        // Reset again because the time is kept in whole seconds: a second run in the same second
        // as the first would store the same string, and the wait would see no change.
        PreferenceStore.putString("field_dt_upd", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        runUpdate();
        assertEquals(1, VerbDao.findVerbByInfinitive("essere").getFavorite());
        assertEquals(1, VerbDao.findVerbByInfinitive("fare").getFavorite());
        assertEquals(1, VerbDao.findVerbByInfinitive("vendere").getFavorite());
        // 270 is the last key, so the stored version is 270 + 2737 + 1 = 3008; the missing keys
        // 266 to 269 do not stop the run.
        assertEquals(String.valueOf(270 + 2737 + 1), PreferenceStore.getString("field_ver_upd"));
    }
}
