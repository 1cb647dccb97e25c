/*
 * Holds one gallery picture in one of two shapes, picked by the constructor: the JSONArray form
 * leaves imageURL null and the String form leaves images null, so readers must check which one is
 * set. There are no setters, so the fields stay as built.
 */
package com.jalvora.id_941767531725587529.modules.mGallery;

import org.json.JSONArray;

/**
 * One picture of the gallery: either a list of sized images or a single image URL (src)
 */
public class MGalleryItems {

    private String thumb;
    private JSONArray images;
    private String imageURL;
    private String title;
    private String description;

    public MGalleryItems(String thumb, JSONArray images, String title, String description) {
        this.thumb = thumb;
        this.images = images;
        this.title = title;
        this.description = description;
    }

    /**
     * Here imageURL comes before thumb, the reverse of the thumb-first order in the constructor
     * above.
     */
    public MGalleryItems(String imageURL, String thumb, String title, String description) {
        this.imageURL = imageURL;
        this.thumb = thumb;
        this.title = title;
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public JSONArray getImages() {
        return images;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
