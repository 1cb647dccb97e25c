package com.jalvora.id_941767531725587529.enduser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Main class that represents the high level social user class. Pretty much a POJO.
 *
 * Handles access to the:
 * - token
 * - userName
 * - displayName
 * - email
 * - uuid
 * - type (anonymous / user logged in)
 *
 */
public class SocialUser implements Parcelable {
    private String token;
    private String uuid;
    private String type;

    private String displayName;
    private String userName;
    private String email;

    private long validUntil;

    public SocialUser(String token, String uuid, long validUntil, String type, String displayName, String email, String userName) {
        this.token = token;
        this.uuid = uuid;
        // Callers pass validUntil in seconds and it is stored in milliseconds, so 1,700,000,000
        // becomes 1,700,000,000,000.
        this.validUntil = validUntil * 1000;
        this.type = type;

        this.displayName = displayName;
        this.email = email;
        this.userName = userName;
    }

    /**
     * Reads must follow the exact order of writeToParcel. validUntil is already in milliseconds
     * here, so it is not scaled again.
     */
    protected SocialUser(Parcel in) {
        token = in.readString();
        uuid = in.readString();
        type = in.readString();

        displayName = in.readString();
        userName = in.readString();
        email = in.readString();

        validUntil = in.readLong();
    }

    public static final Creator<SocialUser> CREATOR = new Creator<SocialUser>() {
        @Override
        public SocialUser createFromParcel(Parcel in) {
            return new SocialUser(in);
        }

        @Override
        public SocialUser[] newArray(int size) {
            return new SocialUser[size];
        }
    };

    public String getType() {
        return type;
    }

    /**
     * Calculate the amount of seconds from now until we should refresh the token
     * - aka we have half a week before the session token actually expires
     *
     * @return - amount of seconds until the token refresh
     */
    public long getRelativeShouldUpdateAtInSeconds() {
        long now = (new Date()).getTime();
        // This is negative once the refresh point has passed, and division truncates toward zero.
        return (getShouldUpdateAt() - now) / 1000;
    }

    /**
     * Actually calculate what the shouldUpdateAt of the SocialUser is
     *
     * @return - the point in time (in ms) at which we should update
     */
    public long getShouldUpdateAt() {
        Date dateUntil = new Date(validUntil);
        // I worry about the precision here, so let's do this in ms
        long halfAWeek = 86400000L * 7 / 2; // 86400 seconds [*1000ms] a day times 7 / 2 -> half a week
        return dateUntil.getTime() - halfAWeek;
    }

    /**
     * Check if the social user is still valid / not expired
     *
     * @return - true if expired, false when not expired
     */
    public boolean isExpired() {
        Date now = new Date();
        Date expiration = new Date(validUntil);
        // At the exact expiry millisecond this still returns false, because after() is strict.
        return now.after(expiration);
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns milliseconds, not the seconds the constructor was given.
     */
    public long getValidUntil() {
        return validUntil;
    }

    public String getUuid() {
        return uuid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must match the Parcel constructor's read order.
        parcel.writeString(token);
        parcel.writeString(uuid);
        parcel.writeString(type);

        parcel.writeString(displayName);
        parcel.writeString(userName);
        parcel.writeString(email);

        parcel.writeLong(validUntil);
    }

    @Override
    public String toString() {
        return "SocialUser{" +
                "token='" + token + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", displayName='" + displayName + '\'' +
                ", userName='" + userName + '\'' +
                ", email='" + email + '\'' +
                ", validUntil=" + validUntil +
                '}';
    }
}
