/*
 * Before each test, the app's update URL system property is set to a local HTTP server. After each
 * test, any per-test server is stopped and the DatabaseHelper and PreferenceStore static fields
 * are closed or nulled by reflection. Subclasses switch servers with startServer and keep in step
 * with background work through waitFor and laidOut.
 */
package com.ixbemex.itverb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbemex.itverb.data.DatabaseHelper;
import com.ixbemex.itverb.utils.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

/**
 * Shared set-up: the app talks to an update server stand-in that has no data (every answer 404)
 * unless a test points it at another one, and the app's singletons start afresh in each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Created once for the whole JVM on an empty temp folder and never stopped; every test starts
     * out pointed at it.
     */
    private static HttpServer emptyServer;
    private HttpServer server;

    @Before
    public void pointAtEmptyServer() throws Exception {
        // Port 0 lets the OS pick a free port, which pointAt reads back from the bound address.
        if (emptyServer == null) emptyServer = UpdateServer.start(0, Files.createTempDirectory("empty"));
        pointAt(emptyServer);
    }

    @After
    public void resetSingletons() throws Exception {
        if (server != null) server.stop(0);
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        // The helper is closed before the field is cleared, so its database isn't left open once
        // the reference is dropped.
        if (db.get(null) != null) ((DatabaseHelper) db.get(null)).close();
        db.set(null, null);
        Field prefs = PreferenceStore.class.getDeclaredField("sp");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Starts an update server stand-in on the given data folder and points the app at it. */
    protected void startServer(Path dataDir) throws Exception {
        server = UpdateServer.start(0, dataDir);
        pointAt(server);
    }

    protected void startServer() throws Exception {
        startServer(Paths.get("stubs/update-server/data"));
    }

    private static void pointAt(HttpServer s) {
        System.setProperty("itverb.update.url", "http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }

    /** Lays the list out tall enough to hold a view for every row. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        // A height of 20000 pixels lets every row get a bound holder;
        // findViewHolderForAdapterPosition gives null for rows that were never laid out.
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds with 10 ms sleeps give roughly 20 seconds before the final assertion fails
        // with "timed out".
        for (int i = 0; i < 2000; i++) {
            // Idling runs callbacks posted to the main thread, such as results handed back from
            // background work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
