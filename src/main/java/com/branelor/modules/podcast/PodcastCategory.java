package com.branelor.modules.podcast;

import java.util.Date;

/**
 * The episodes of a feed that share one category, known by the publish date of the newest.
 */
public class PodcastCategory {
    public final String name;
    private Date lastItemPublishDate;

    public PodcastCategory(String name) {
        this.name = name;
    }

    /** Null when none of the category's episodes has a publish date. */
    public Date getLastItemPublishDate() {
        return lastItemPublishDate;
    }

    void addItemPublishDate(Date publishDate) {
        // Keeps the latest date. Null dates are ignored, and an equal date leaves it unchanged.
        if (publishDate != null && (lastItemPublishDate == null || publishDate.after(lastItemPublishDate))) {
            lastItemPublishDate = publishDate;
        }
    }
}
