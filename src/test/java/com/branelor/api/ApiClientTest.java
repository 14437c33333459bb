/*
 * Robolectric tests of ApiClient, PushApi and ResourcesSizeTask against a local AppServer stub.
 * setUp writes a fake app-7 folder holding a 1000-byte image and a 234-byte index.html, points the
 * server's data folder at the temporary root, starts the server and aims App.serverHostName at it.
 * tearDown stops the server and puts the earlier data folder back. AsyncTask work runs inline, so
 * runSizeTask only needs to idle the main looper for the callback to fire. Each test covers one
 * success, failure or error-mapping path.
 */
package com.branelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.branelor.App;
import com.branelor.R;
import com.branelor.previewer.PreviewerApp;
import com.branelor.previewer.download.ResourcesSizeTask;
import com.branelor.stubs.server.AppServer;
import com.branelor.util.CollectionUtil;
import com.branelor.util.StreamUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File shippedData;

    @Before
    public void setUp() throws IOException {
        App.ensureInitialized(context);
        // This creates apps/app-7/images; the logo goes in images and index.html in app-7, 1234
        // bytes in total.
        File app = folder.newFolder("apps", "app-7", "images");
        write(new File(app, "logo.png"), 1000);
        write(new File(app.getParentFile(), "index.html"), 234);
        shippedData = AppServer.dataFolder;
        // The earlier data folder is saved first so tearDown can restore it for other tests.
        AppServer.dataFolder = folder.getRoot();
        // Port 0 lets the server pick a free port, and the port it returns becomes part of the
        // host name.
        App.serverHostName = "127.0.0.1:" + AppServer.start(0);
        // The task's background work runs on the calling thread instead of an executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        AppServer.stop();
        AppServer.dataFolder = shippedData;
        ShadowPausedAsyncTask.reset();
    }

    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    private String runSizeTask(PreviewerApp app, ResourcesSizeTask[] task) {
        // The one-element array lets the lambda write the result, and "no callback" stays there if
        // the callback never fires.
        final String[] result = {"no callback"};
        // The task is also kept in an array so that code inside the app, as in the cancel test,
        // can reach it.
        task[0] = new ResourcesSizeTask(app, r -> result[0] = r, null);
        task[0].execute();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void resourcesSizeTaskStoresTheSizeTheServerComputes() {
        PreviewerApp app = new PreviewerApp("app-7");
        assertEquals("ok", runSizeTask(app, new ResourcesSizeTask[1]));
        // The stored size is the server's total for app-7: 1000 + 234 = 1234.
        assertEquals(1234, app.getResourcesSize());
    }

    @Test
    public void resourcesSizeTaskOfUnknownAppCallsBackWithTheError() {
        // An unknown app id is reported to the callback as the internal-server-error string.
        assertEquals(context.getString(R.string.common_internal_server_error),
                runSizeTask(new PreviewerApp("app-8"), new ResourcesSizeTask[1]));
    }

    @Test
    public void cancelledResourcesSizeTaskDoesNotCallBack() {
        final ResourcesSizeTask[] task = new ResourcesSizeTask[1];
        PreviewerApp app = new PreviewerApp("app-7") {
            @Override
            public void setResourcesSize(long size) {
                super.setResourcesSize(size);
                // Cancelling after the size is stored but before the result is delivered
                // suppresses the callback, though the size stays 1234.
                task[0].cancel(false);
            }
        };
        assertEquals("no callback", runSizeTask(app, task));
        assertEquals(1234, app.getResourcesSize());
    }

    @Test
    public void resourcesSizeTaskWithoutNetworkReportsNoNetwork() {
        // With the server down and no active network, the task reports the no-network string.
        AppServer.stop();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(context.getString(R.string.common_no_network),
                runSizeTask(new PreviewerApp("app-7"), new ResourcesSizeTask[1]));
    }

    @Test
    public void serverErrorBodyRaisesSCApiException() {
        // The stub answers this package id with an error body, which is raised as SCApiException
        // carrying its code and the 404 status.
        SCApiException e = assertThrows(SCApiException.class,
                () -> ApiClient.getInstance().requestSigningUrl("pkg-9", "tenant", "ann"));
        assertEquals("packageNotFound", e.getCode());
        assertEquals(404, e.getStatusCode());
    }

    @Test
    public void httpErrorStatusRaisesHttpResponseException() {
        // The extra path sends requests where the stub serves nothing, so a plain 404 is raised as
        // HttpResponseException.
        App.serverHostName += "/elsewhere";
        HttpResponseException e = assertThrows(HttpResponseException.class,
                () -> ApiClient.getInstance().getAppResourcesInfo("publisher", "app-7"));
        assertEquals(404, e.getStatusCode());
    }

    @Test
    public void noConnectionRaisesIOException() {
        // With the server stopped, the refused connection comes out as an IOException.
        AppServer.stop();
        assertThrows(IOException.class, () -> ApiClient.getInstance().getAppResourcesInfo("publisher", "app-7"));
    }

    @Test
    public void setDeviceTopicsRegistersAndClearsTheTopic() throws Exception {
        // Registering reg-1 under the topic shows up in the stub's device registry as that topic's
        // list.
        assertTrue(PushApi.setDeviceTopics(context, "OSABB.instantLocation",
                CollectionUtil.toArrayList(new String[]{"reg-1"})));
        assertTrue(devices().contains("\"OSABB.instantLocation\":[\"reg-1\"]"));
        // An empty list removes the topic from the registry entirely.
        assertTrue(PushApi.setDeviceTopics(context, "OSABB.instantLocation", new ArrayList<String>()));
        assertFalse(devices().contains("OSABB.instantLocation"));
    }

    private static String devices() throws IOException {
        // The stub's device registry is read over plain HTTP so tests can check what PushApi
        // stored.
        return StreamUtil.readString(new URL("http://" + App.serverHostName + "/api/push/devices").openStream());
    }
}
