package com.jalvora.id_941767531725587529.application.util.rssReader;

import java.util.Date;

/**
 * One item of an RSS feed. The texts are never null ("" when missing), except author; pubDate may be null
 */
public class RssItem {

    private String title;
    private String link;
    private String description;
    private String content;
    private String imageUrl;
    private String author;
    private Date pubDate;

    /**
     * No checks here. The non-null texts come from the caller; RssReader passes "" for missing
     * ones.
     */
    public RssItem(String title, String link, String description, String content, String imageUrl, String author, Date pubDate) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.content = content;
        this.imageUrl = imageUrl;
        this.author = author;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the stored Date itself, so changing it changes the item.
     */
    public Date getPubDate() {
        return pubDate;
    }
}
