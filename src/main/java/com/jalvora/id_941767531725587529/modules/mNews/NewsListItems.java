/*
 * Holds one parsed news entry and gives entries a natural order: newest first, with undated
 * entries after all dated ones.
 */
package com.jalvora.id_941767531725587529.modules.mNews;

import java.util.Date;

public class NewsListItems implements Comparable<NewsListItems> {
    String title, author, html, imageURL;
    Date createdAt;

    public NewsListItems(String title, String author, Date createdAt, String imageURL, String html) {
        this.title = title;
        this.author = author;
        this.createdAt = createdAt;
        this.imageURL = imageURL;
        this.html = html;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getHtml() {
        return html;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public int compareTo(NewsListItems another) {
        // newest first, items without a date last
        if (this.getCreatedAt() == null || another.getCreatedAt() == null) {
            // Two undated items compare as equal, so the stable Collections.sort keeps their
            // original order.
            if (this.getCreatedAt() == another.getCreatedAt()) {
                return 0;
            }
            return this.getCreatedAt() == null ? 1 : -1;
        }
        // Swapping the arguments gives descending order: if this item is later than another, the
        // result is negative and this item sorts first.
        return another.getCreatedAt().compareTo(this.getCreatedAt());
    }
}
