/*
 * Loads podcast feeds off the main thread, one per string argument, and reports the outcome to a
 * listener. onPreExecute signals the start. doInBackground builds one PodcastInfo per argument,
 * trying the cache first when asked and otherwise parsing the feed, and records an error message
 * id when an argument fails. It then sorts the results newest first. onPostExecute reports any
 * error and then always delivers the list. The activity and listener are held through weak
 * references, and each callback is skipped when its target has been collected.
 */
package com.branelor.modules.podcast.fetch;

import android.app.Activity;
import android.os.AsyncTask;

import com.branelor.R;
import com.branelor.modules.podcast.PodcastCategory;
import com.branelor.modules.podcast.PodcastFeedParser;
import com.branelor.modules.podcast.PodcastInfo;
import com.branelor.util.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class PodcastLoadTask extends AsyncTask<String, Void, ArrayList<PodcastInfo>> {
    /**
     * Becomes true as soon as any one argument is served from the cache, even if the others were
     * parsed from the feed.
     */
    private boolean loadedFromCache;
    private final boolean loadFromCache;
    private final WeakReference<Activity> activityRef;
    private final WeakReference<PodcastLoadListener> listenerRef;

    /**
     * Null means no failure; each failure overwrites it, so only the last error is reported.
     */
    private Integer errorResId;

    public interface PodcastLoadListener {
        void onLoadStart();

        void onPodcastsLoaded(ArrayList<PodcastInfo> podcastInfos, boolean cached);

        void onLoadError(String message);
    }

    public PodcastLoadTask(Activity activity, PodcastLoadListener podcastLoadListener, boolean loadFromCache) {
        this.activityRef = new WeakReference<>(activity);
        this.listenerRef = new WeakReference<>(podcastLoadListener);
        this.loadFromCache = loadFromCache;
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    private PodcastLoadListener getListener() {
        return listenerRef.get();
    }

    private void setErrorResId(int resId) {
        this.errorResId = resId;
    }

    @Override
    protected ArrayList<PodcastInfo> doInBackground(String... params) {
        ArrayList<PodcastInfo> result = new ArrayList<>();

        // A failing argument is caught and skipped, so the remaining ones still load and a partial
        // list is returned.
        for (String param : params) {
            try {
                // A cache miss returns null and falls through to parsing the feed.
                if (loadFromCache) {
                    PodcastInfo podcastInfo = PodcastInfo.load(param);
                    if (podcastInfo != null) {
                        loadedFromCache = true;
                        result.add(podcastInfo);
                        continue;
                    }
                }
                result.add(PodcastFeedParser.parse(param));
            } catch (IOException e) {
                // When the activity is already gone, connectivity cannot be checked, so the
                // generic network error is chosen.
                setErrorResId(getActivity() != null && !NetworkUtils.isConnected(getActivity()) ? R.string.common_no_network : R.string.common_network_error);
            } catch (XPathExpressionException | ParserConfigurationException | SAXException e) {
                e.printStackTrace();
                setErrorResId(R.string.common_error_with_message);
            }
        }

        // sort newest first
        Collections.sort(result, new Comparator<PodcastInfo>() {
            @Override
            public int compare(PodcastInfo p1, PodcastInfo p2) {
                Date date1, date2;
                // Each entry is dated by the newest item of its first category, falling back to
                // the feed build date.
                if ((p1.categories.size() > 0) && (p1.categories.get(0).getLastItemPublishDate() != null)) {
                    date1 = p1.categories.get(0).getLastItemPublishDate();
                } else {
                    date1 = p1.getLastBuildDate();
                }
                if ((p2.categories.size() > 0) && (p2.categories.get(0).getLastItemPublishDate() != null)) {
                    date2 = p2.categories.get(0).getLastItemPublishDate();
                } else {
                    date2 = p2.getLastBuildDate();
                }
                // Entries without a date compare equal to everything; otherwise the reversed
                // comparison puts a later date first, so the newer feed is ordered before the
                // older one.
                if ((date1 == null) || (date2 == null)) {
                    return 0;
                }

                return date2.compareTo(date1);
            }
        });

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<PodcastInfo> podcastInfos) {
        // The error is reported first, but the list is still delivered afterwards, possibly empty
        // or partial.
        if ((errorResId != null) && (getListener() != null) && (getActivity() != null)) {
            getListener().onLoadError(getActivity().getString(errorResId));
        }

        if (getListener() != null) {
            getListener().onPodcastsLoaded(podcastInfos, loadedFromCache);
        }
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before doInBackground starts.
        if (getListener() != null) {
            getListener().onLoadStart();
        }
    }
}
