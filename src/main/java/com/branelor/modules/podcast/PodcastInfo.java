package com.branelor.modules.podcast;

import com.branelor.App;
import com.branelor.util.FileNameUtils;
import com.branelor.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * One podcast feed: its channel and its episodes grouped by category, in the order the feed
 * names them.
 */
public class PodcastInfo {
    public final String url;
    /**
     * Filled by PodcastFeedParser in first-appearance order.
     */
    public final List<PodcastCategory> categories = new ArrayList<>();
    private Date lastBuildDate;

    public PodcastInfo(String url) {
        this.url = url;
    }

    public Date getLastBuildDate() {
        return lastBuildDate;
    }

    void setLastBuildDate(Date lastBuildDate) {
        this.lastBuildDate = lastBuildDate;
    }

    /** Where the last feed fetched from the url is kept. */
    static File getCacheFile(String url) {
        // One file per url under the app's cache directory, which the system may clear.
        return new File(App.getAppContext().getCacheDir(), "podcasts/" + FileNameUtils.sanitizeFileName(url) + ".xml");
    }

    /**
     * The feed as it was last fetched from the url, or null when it has not been fetched.
     */
    public static PodcastInfo load(String url)
            throws IOException, XPathExpressionException, ParserConfigurationException, SAXException {
        File file = getCacheFile(url);
        // Also the case after the cache was cleared, so callers must handle null even for a url
        // fetched before.
        if (!file.exists()) {
            return null;
        }
        // Reparses the stored text on every call; nothing is kept in memory.
        return PodcastFeedParser.parse(url, StreamUtil.readString(new FileInputStream(file)));
    }
}
