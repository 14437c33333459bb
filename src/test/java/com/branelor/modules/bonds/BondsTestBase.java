/*
 * Both backend base URLs point at one local server on a free port, told apart by path prefix.
 * Static helpers reach private and static fields by reflection, build fresh location fixes, idle
 * the main looper and fetch what the server recorded.
 */
package com.branelor.modules.bonds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.branelor.App;
import com.branelor.stubs.server.AppServer;
import com.branelor.util.StreamUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.URL;

// fresh config, clients and stand-in servers; requests run on the calling thread
public abstract class BondsTestBase {
    /**
     * Registration key the server accepts; tests register with it.
     */
    static final String KEY = "HB-2051-KQ7";
    final Context context = RuntimeEnvironment.getApplication();
    private String server;

    @Before
    public void startServers() throws Exception {
        App.appConfig = null;
        App.ensureInitialized(context);
        server = "http://127.0.0.1:" + AppServer.start(0);
        App.serverHostName = server.substring(7);
        App.appConfig.json.put("captiraBaseUrl", server + "/captira/").put("osaBaseUrl", server + "/osa/");
        resetClients();
        // Clears the cached case info so no test starts with one.
        field(BondsManager.class, "captiraInfo").set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServers() {
        AppServer.stop();
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Nulling the static instances makes the next getInstance build each client from what is
     * stored.
     */
    static void resetClients() throws Exception {
        field(CaptiraApiClient.class, "instance").set(null, null);
        field(OsaApi.class, "instance").set(null, null);
    }

    /**
     * setAccessible allows access to private fields; passing null as owner to get or set reaches a
     * static field.
     */
    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses.
     */
    static Object valueOf(Object owner, String name) throws Exception {
        return field(owner.getClass(), name).get(owner);
    }

    /**
     * Stamped with the current wall-clock time and elapsed realtime and given accuracy 8, so age
     * checks treat the fix as fresh.
     */
    static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the whole response body for the path on this test's server.
     */
    String get(String path) throws Exception {
        return StreamUtil.readString(new URL(server + path).openStream());
    }
}
