/*
 * Represents one comment, built from server JSON by fromJSON or rebuilt from a Parcel, with dates
 * read through the shared UTC formatter. writeToParcel and the Parcel constructor match field for
 * field and send the dates as epoch milliseconds. compareTo orders by createdAt, equals compares
 * all nine fields, and hashCode uses only id and createdAt. equals dereferences every field, so it
 * expects non-null values like the ones fromJSON produces.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.mSocialPost;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the object of a comment on a social feed post.
 */

public class SocialComment implements Parcelable, Comparable<SocialComment> {

    /**
     * This is a formatter to convert the dates that the server sends (in UTC) to java date objects and back.
     */
    static final SimpleDateFormat simpleDateFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static {
        // The pattern's 'Z' is a literal letter, not a zone, so without this line times would be
        // read in the device's zone; with it, a value ending in 12:00:00.000Z is read as noon UTC.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String id;
    private String postId;
    private String content;
    private Date createdAt;
    private Date updatedAt;
    private String endUserId;
    private String appId;
    private String username;
    private String name;

    protected SocialComment(Parcel in) {
        id = in.readString();
        postId = in.readString();
        content = in.readString();
        // The dates are rebuilt from the epoch milliseconds that writeToParcel wrote, so both
        // always come back non-null.
        createdAt = new Date(in.readLong());
        updatedAt = new Date(in.readLong());
        endUserId = in.readString();
        appId = in.readString();
        username = in.readString();
        name = in.readString();
    }

    private SocialComment(String id, String postId, String content, Date createdAt, Date updatedAt,
                          String endUserId, String appId, String username, String name) {
        this.id = id;
        this.postId = postId;
        this.content = content;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.endUserId = endUserId;
        this.appId = appId;
        this.username = username;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getEndUserId() {
        return endUserId;
    }

    public void setEndUserId(String endUserId) {
        this.endUserId = endUserId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * This method creates a social comment object from the JSON object the server sends and returns it.
     * The id, post id and content are required; the other texts default to "" and the dates to now.
     */
    public static SocialComment fromJSON(JSONObject itemToParse) throws JSONException {
        // Both dates start as now, so a failure keeps now for whatever was not yet parsed: if
        // created_at parses but updated_at fails, createdAt keeps the parsed value and updatedAt
        // stays now.
        Date dateCreatedAt = new Date();
        Date dateUpdatedAt = new Date();
        try {
            dateCreatedAt = simpleDateFormat.parse(itemToParse.getString("created_at"));
            dateUpdatedAt = simpleDateFormat.parse(itemToParse.getString("updated_at"));
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
        // id, post_id and content use getString and throw when absent; the four optional texts
        // become "" when absent or JSON null, because isNull covers both cases.
        return new SocialComment(itemToParse.getString("id"),
                itemToParse.getString("post_id"),
                itemToParse.getString("content"),
                dateCreatedAt,
                dateUpdatedAt,
                itemToParse.isNull("end_user_id") ? "" : itemToParse.getString("end_user_id"),
                itemToParse.isNull("app_id") ? "" : itemToParse.getString("app_id"),
                itemToParse.isNull("username") ? "" : itemToParse.getString("username"),
                itemToParse.isNull("name") ? "" : itemToParse.getString("name"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialComment that = (SocialComment) o;

        // Every field is compared, so a comment changed on the server (new content or updatedAt)
        // no longer equals the old copy.
        return id.equals(that.id)
                && postId.equals(that.postId)
                && content.equals(that.content)
                && createdAt.equals(that.createdAt)
                && updatedAt.equals(that.updatedAt)
                && endUserId.equals(that.endUserId)
                && appId.equals(that.appId)
                && username.equals(that.username)
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Only id and createdAt feed the hash; equal comments share both, so this stays consistent
        // with equals.
        int result = id.hashCode();
        result = 31 * result + createdAt.hashCode();
        return result;
    }

    /**
     * Newest comment first, like the social feed items.
     */
    @Override
    public int compareTo(SocialComment another) {
        // The operands are reversed, so a later createdAt sorts first, e.g. a comment from 10:00
        // comes before one from 09:00.
        return another.getCreatedAt().compareTo(createdAt);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("SocialComment{");
        sb.append("id='").append(id).append('\'');
        sb.append(", postId='").append(postId).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", createdAt=").append(createdAt);
        sb.append(", updatedAt=").append(updatedAt);
        sb.append(", endUserId='").append(endUserId).append('\'');
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", name='").append(name).append('\'');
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
        dest.writeString(postId);
        dest.writeString(content);
        // getTime needs non-null dates; the receiving constructor turns these milliseconds back
        // into Date objects.
        dest.writeLong(createdAt.getTime());
        dest.writeLong(updatedAt.getTime());
        dest.writeString(endUserId);
        dest.writeString(appId);
        dest.writeString(username);
        dest.writeString(name);
    }

    /**
     * Android calls this to rebuild comments through the protected Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<SocialComment> CREATOR = new Parcelable.Creator<SocialComment>() {
        @Override
        public SocialComment createFromParcel(Parcel source) {
            return new SocialComment(source);
        }

        @Override
        public SocialComment[] newArray(int size) {
            return new SocialComment[size];
        }
    };
}
