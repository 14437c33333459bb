package com.branelor.readers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.branelor.App;
import com.branelor.R;
import com.branelor.SCActivity;
import com.branelor.modules.podcast.PodcastInfo;
import com.branelor.modules.podcast.fetch.PodcastLoadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PodcastLoadTest implements PodcastLoadTask.PodcastLoadListener {
    private HttpServer server;
    private String base;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    private static String feed(String lastBuildDate, String... items) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>");
        if (lastBuildDate != null) {
            rss.append("<lastBuildDate>").append(lastBuildDate).append("</lastBuildDate>");
        }
        for (String item : items) {
            rss.append("<item><title>Episode</title>").append(item).append("</item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    private void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(SCActivity.class).setup().get();
        App.ensureInitialized(activity);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Newest first: b by its build date, c by its build date as its items have no dates, then a
        // by its newest item although it was built earliest.
        serve("/a.xml", feed("Mon, 01 Jan 2024 08:00:00 GMT",
                "<category>News</category><pubDate>Mon, 04 Mar 2024 08:00:00 GMT</pubDate>",
                "<category>News</category><pubDate>Fri, 02 Feb 2024 08:00:00 GMT</pubDate>"));
        serve("/b.xml", feed("Wed, 01 May 2024 08:00:00 GMT"));
        serve("/c.xml", feed("Mon, 01 Apr 2024 08:00:00 GMT", "<category>Talk</category>"));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ShadowPausedAsyncTask.reset();
    }

    private void load(boolean fromCache, String... urls) {
        new PodcastLoadTask(activity, this, fromCache).execute(urls);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onLoadStart() {
        events.add("start");
    }

    @Override
    public void onPodcastsLoaded(ArrayList<PodcastInfo> podcastInfos, boolean cached) {
        StringBuilder loaded = new StringBuilder(cached ? "cached" : "loaded");
        for (PodcastInfo podcastInfo : podcastInfos) {
            loaded.append(' ').append(podcastInfo.url.substring(base.length()));
        }
        events.add(loaded.toString());
    }

    @Override
    public void onLoadError(String message) {
        events.add("error " + message);
    }

    @Test
    public void feedsAreDeliveredNewestFirstAfterStart() {
        load(false, base + "/a.xml", base + "/b.xml", base + "/c.xml");
        assertEquals("[start, loaded /b.xml /c.xml /a.xml]", events.toString());
    }

    @Test
    public void cachedFeedIsUsedAndReportedAsCached() {
        load(false, base + "/a.xml");
        server.stop(0);
        events.clear();
        load(true, base + "/a.xml", base + "/b.xml");
        assertEquals("[start, error " + activity.getString(R.string.common_network_error) + ", cached /a.xml]",
                events.toString());
    }

    @Test
    public void unreachableFeedGivesNetworkErrorAndTheOthersAreDelivered() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        load(false, "http://127.0.0.1:" + closedPort + "/gone.xml", base + "/c.xml");
        assertEquals("[start, error " + activity.getString(R.string.common_network_error) + ", loaded /c.xml]",
                events.toString());
    }
}
