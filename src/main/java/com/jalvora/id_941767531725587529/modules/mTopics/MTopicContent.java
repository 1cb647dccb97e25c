/*
 * Holds one topic entry: its title, image, author, push flag, HTML body and its creation and
 * update times. It orders entries so that sorting puts the most recently updated one first.
 */
package com.jalvora.id_941767531725587529.modules.mTopics;

import java.util.Date;

public class MTopicContent implements Comparable<MTopicContent> {

    private String title;
    private String image;
    private String author;
    private boolean push;
    private Date createdAt;
    private Date updatedAt;
    private String html;

    public MTopicContent(String title, String image, String author, boolean push, String html, Date createdAt, Date updatedAt) {
        this.title = title;
        this.image = image;
        this.author = author;
        this.push = push;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.html = html;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getAuthor() {
        return author;
    }

    public String getHtml() {
        return html;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int compareTo(MTopicContent another) {
        return another.getUpdatedAt().compareTo(this.updatedAt);
    }
}
