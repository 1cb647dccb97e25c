package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the object of one like of a social feed item: who liked the post.
 */

public class SocialLikeItem {

    private String id;
    private String username;
    private String name;

    public SocialLikeItem(String id, String username, String name) {
        this.id = id;
        this.username = username;
        this.name = name;
    }

    /**
     * The username of the user who liked the post, or null if the server didn't send it.
     */
    public String getUsername() {
        return username;
    }

    /**
     * This method creates a social like item object from the JSON object and returns it.
     */
    public static SocialLikeItem fromJSON(JSONObject itemToParse) throws JSONException {
        return new SocialLikeItem(itemToParse.isNull("id") ? "" : itemToParse.getString("id"),
                itemToParse.isNull("username") ? null : itemToParse.getString("username"),
                itemToParse.isNull("name") ? null : itemToParse.getString("name"));
    }

    /**
     * Two likes are the same if they come from the same user, so the local like and the one
     * from the server are not counted twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialLikeItem that = (SocialLikeItem) o;

        return username != null ? username.equals(that.username) : that.username == null;
    }

    @Override
    public int hashCode() {
        return username != null ? username.hashCode() : 0;
    }
}
