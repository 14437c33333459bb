/*
 * Downloads a feed, parses it into a PodcastInfo, then writes the raw text to the cache file that
 * PodcastInfo.load later reads back through the same parse method. Parsing walks the items once
 * with XPath, grouping them by category name and keeping each category's newest pubDate. The cache
 * is written only after a successful parse, so a feed that fails to parse never replaces the
 * cached copy.
 */
package com.branelor.modules.podcast;

import com.branelor.util.StreamUtil;
import com.branelor.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an RSS 2.0 podcast feed: the channel's title and lastBuildDate, and each item's category
 * and pubDate.
 */
public class PodcastFeedParser {

    /** Fetches the feed over HTTP, parses it and keeps it for PodcastInfo.load. */
    public static PodcastInfo parse(String url)
            throws IOException, XPathExpressionException, ParserConfigurationException, SAXException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        String feed;
        try {
            // Any status other than 200, even another 2xx such as 204, fails with an IOException
            // that names the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            feed = StreamUtil.readString(connection.getInputStream());
        } finally {
            // Disconnect runs even when reading fails, and before parsing begins, so the
            // connection is not held during the XML work.
            connection.disconnect();
        }
        PodcastInfo podcastInfo = parse(url, feed);
        File cacheFile = PodcastInfo.getCacheFile(url);
        // Creates the podcasts folder under the cache dir on first use; if it cannot be made, the
        // FileOutputStream below throws.
        cacheFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(cacheFile)) {
            // Each fetch overwrites the earlier copy, stored as UTF-8 bytes.
            out.write(feed.getBytes("UTF-8"));
        }
        return podcastInfo;
    }

    static PodcastInfo parse(String url, String feed)
            throws IOException, XPathExpressionException, ParserConfigurationException, SAXException {
        Document document = XmlUtil.parse(feed);
        XPath xpath = XPathFactory.newInstance().newXPath();
        PodcastInfo podcastInfo = new PodcastInfo(url);
        podcastInfo.setLastBuildDate(parseDate(xpath.evaluate("/rss/channel/lastBuildDate", document)));

        // LinkedHashMap keeps categories in the order they first appear: items in News, Tech, News
        // give two categories, News then Tech, and News keeps the later of its two dates.
        Map<String, PodcastCategory> categories = new LinkedHashMap<>();
        NodeList items = (NodeList) xpath.evaluate("/rss/channel/item", document, XPathConstants.NODESET);
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            // The string form of XPath returns the first category element's text, so an item with
            // several categories is counted only under the first, and all items with no category
            // element share one group.
            String name = xpath.evaluate("category", item);
            PodcastCategory category = categories.get(name);
            if (category == null) {
                category = new PodcastCategory(name);
                categories.put(name, category);
            }
            category.addItemPublishDate(parseDate(xpath.evaluate("pubDate", item)));
        }
        podcastInfo.categories.addAll(categories.values());
        return podcastInfo;
    }

    /** An RFC 822 date as RSS writes it; null when missing or unreadable. */
    private static Date parseDate(String text) {
        try {
            // Building a new SimpleDateFormat on each call keeps that non-thread-safe class out of
            // shared state, and Locale.US keeps English day and month names parseable whatever the
            // device locale.
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
