/*
 * Holds one feed entry with its text, author, timestamps, like and comment counts and image URL
 * list, and converts it between server JSON, Android parcels and the feed list. fromJSON builds an
 * item from a server object plus an optional count object. The list adapter reads the getters and
 * patches likes, comments, liked state and the stats flag through the setters. Equality, hashing
 * and ordering all rest on createdAt alone, so sorted lists run newest first. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialFeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the object of the social feed item like message and comment.
 */

public class SocialFeedItem implements Parcelable, Comparable<SocialFeedItem> {

    /**
     * This is a formatter to convert the created at time that server sends to java date object.
     */
    static final SimpleDateFormat simpleDateFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static {
        // The pattern ends in a literal 'Z' rather than a zone letter, so the zone has to be fixed
        // here. Without UTC, server times would be read in the device's zone and shifted by its
        // offset.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String id;
    private String description;
    private String author;
    private Date createdAt;
    private Date dateLastComment;
    private boolean liked;
    private int likes;
    /**
     * Marks that a stats request was already sent for this item, so binding its row asks only
     * once. It is carried through parceling.
     */
    private boolean gotStats=false;
    private int comments;
    private String logoURL;
    private JSONArray imageURLs;
    private String html;

    /**
     * Not parceled, so an item rebuilt from a parcel starts with an empty list.
     */
    private List<SocialLikeItem> socialLikeItems;

    protected SocialFeedItem(Parcel in) {
        id = in.readString();
        description = in.readString();
        author = in.readString();
        // -1 is the marker writeToParcel uses for a null date, so it maps back to null.
        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpDateLastComment = in.readLong();
        dateLastComment = tmpDateLastComment != -1 ? new Date(tmpDateLastComment) : null;
        liked = in.readByte() != 0;
        likes = in.readInt();
        comments = in.readInt();
        logoURL = in.readString();
        // A string that is not valid JSON is only logged, and imageURLs stays null.
        try {
            imageURLs = new JSONArray(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        html = in.readString();
        gotStats = in.readByte() != 0;
        // Like items are never written, so the list is recreated empty rather than left null,
        // which keeps addSocialLikeItem usable.
        socialLikeItems = new ArrayList<>();
    }

    SocialFeedItem(String id, String description, String author, Date createdAt,
                   boolean liked, int likes, int comments, Date dateLastComment,
                   JSONArray imageURLs, String html) {
        this.id = id;
        this.description = description;
        this.author = author;
        this.createdAt = createdAt;
        this.liked = liked;
        this.likes = likes;
        this.comments = comments;
        this.dateLastComment = dateLastComment;
        this.html = html;
        this.imageURLs = imageURLs;
        this.socialLikeItems = new ArrayList<>();
    }

    /**
     * This method adds a social feed like item to the list of similar items.
     */
    public void addSocialLikeItem(SocialLikeItem socialLikeItem) {
        // Duplicates are skipped as judged by contains, which uses SocialLikeItem's equals and
        // scans the whole list.
        if (!socialLikeItems.contains(socialLikeItem))
            socialLikeItems.add(socialLikeItem);
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public List<SocialLikeItem> getSocialLikeItems() {
        return socialLikeItems;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getDateLastComment() {
        return dateLastComment;
    }

    public boolean isLiked() {
        return liked;
    }

    public int getLikes() {
        return likes;
    }

    public int getComments() {
        return comments;
    }

    public JSONArray getImageURLs() {
        return imageURLs;
    }

    public boolean gotStats() {
        return gotStats;
    }

    public void setGotStats(boolean gotStats) {
        this.gotStats = gotStats;
    }

    /**
     * This method creates a social feed item object from the JSON object and returns it.
     */
    public static SocialFeedItem fromJSON(JSONObject itemToParse, JSONObject commentsCount) {
        // time zone
        Date dateCreatedAt = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        // Both dates start as the current instant and are overwritten only if parsing succeeds. A
        // missing or malformed timestamp therefore leaves the item dated now rather than null.
        Date dateUpdatedAt = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
        try {
            // Both parses share one try block. If created_at fails, updated_at is never parsed and
            // keeps the current instant.
            dateCreatedAt.setTime(simpleDateFormat.parse(itemToParse.getString("created_at")).getTime());
            dateUpdatedAt.setTime(simpleDateFormat.parse(itemToParse.getString("updated_at")).getTime());
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
        JSONArray imageJsonArray = new JSONArray();
        try {
            // A missing or non-array image field leaves the empty array, so readers get length 0
            // instead of null.
            imageJsonArray = itemToParse.getJSONArray("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocialFeedItem item = null;
        try {
            // Liked state, like count and html always start as false, 0 and empty. updated_at
            // becomes dateLastComment. Only the comment count comes from the second object, and it
            // defaults to 0 when that object is null. If id, body, author or count is missing, the
            // method returns null, so callers must check for it.
            item = new SocialFeedItem(itemToParse.getString("id"),
                    itemToParse.getString("body"),
                    itemToParse.getString("author"),
                    dateCreatedAt,
                    false,
                    0,
                    commentsCount != null ? commentsCount.getInt("count") : 0,
                    dateUpdatedAt,
                    imageJsonArray,
                    "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialFeedItem that = (SocialFeedItem) o;

        // Identity is the creation instant only, and id and the other fields are ignored. Two
        // distinct posts created in the same millisecond are equal and collapse in sets and
        // contains checks.
        return createdAt.equals(that.getCreatedAt());

    }

    @Override
    public int hashCode() {
        return createdAt.hashCode();
    }

    @Override
    public int compareTo(SocialFeedItem another) {
        // The operands are reversed so newer items sort first. When this item is newer, another's
        // earlier date compares negative against it, and this item comes first.
        return another.getCreatedAt().compareTo(createdAt);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SocialFeedItem{");
        sb.append("id='").append(id).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", author='").append(author).append('\'');
        sb.append(", createdAt=").append(createdAt);
        sb.append(", dateLastComment=").append(dateLastComment);
        sb.append(", liked=").append(liked);
        sb.append(", likes=").append(likes);
        sb.append(", comments=").append(comments);
        sb.append(", logoURL='").append(logoURL).append('\'');
        sb.append(", imageURLs='").append(imageURLs.toString()).append('\'');
        sb.append(", html='").append(html).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(author);
        // Null dates are written as -1 so the parcel constructor can restore them as null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(dateLastComment != null ? dateLastComment.getTime() : -1L);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeInt(likes);
        dest.writeInt(comments);
        dest.writeString(logoURL);
        // The array is written as its JSON text and parsed again on read.
        dest.writeString(imageURLs.toString());
        dest.writeString(html);
        // Written last, and the reading constructor reads it right after html to match.
        dest.writeByte((byte) (gotStats ? 1 : 0));
    }

    public static final Parcelable.Creator<SocialFeedItem> CREATOR = new Parcelable.Creator<SocialFeedItem>() {
        @Override
        public SocialFeedItem createFromParcel(Parcel source) {
            return new SocialFeedItem(source);
        }

        @Override
        public SocialFeedItem[] newArray(int size) {
            return new SocialFeedItem[size];
        }
    };
}
