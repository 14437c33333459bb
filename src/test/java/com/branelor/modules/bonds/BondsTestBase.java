package com.branelor.modules.bonds;

import android.content.Context;

import com.branelor.App;
import com.branelor.stubs.server.AppServer;
import com.branelor.util.StreamUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.URL;

/** Fresh config, clients and stand-in servers for each bonds test; requests run on the calling thread. */
public abstract class BondsTestBase {
    static final String KEY = "HB-2051-KQ7";
    static final String PHOTO = "/9j/4AAQ";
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
        setStatic(BondsManager.class, "captiraInfo", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServers() {
        AppServer.stop();
        ShadowPausedAsyncTask.reset();
    }

    /** The clients read their stored state again, as after a restart. */
    static void resetClients() throws Exception {
        setStatic(CaptiraApiClient.class, "instance", null);
        setStatic(OsaApi.class, "instance", null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    String get(String path) throws Exception {
        return StreamUtil.readString(new URL(server + path).openStream());
    }
}
