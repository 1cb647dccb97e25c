package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

/**
 * One card of the boilerplate module: title and subtitle from the module, image URL from the cat service
 */
public class CatInfo {

    private String title;
    private String subtitle;
    private String imageURL;

    public CatInfo(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
