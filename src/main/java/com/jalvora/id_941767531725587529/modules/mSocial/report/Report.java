/*
 * Carries one report about a comment: a user-supplied reason plus the comment id and app id it
 * refers to. It implements Parcelable so it can be put into and read back from a Bundle, and
 * equality and hashing compare all three fields by value.
 */
package com.jalvora.id_941767531725587529.modules.mSocial.report;

import android.os.Parcel;
import android.os.Parcelable;

public class Report implements Parcelable {
    /**
     * The reason starts empty and is the only field that changes after construction; it is filled
     * in when the user submits.
     */
    private String reason = "";
    private final String comment_id;
    private final String app_id;

    public Report(String comment_id, String app_id) {
        this.comment_id = comment_id;
        this.app_id = app_id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public String getComment_id() {
        return comment_id;
    }

    public String getAppId() {
        return app_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Report report = (Report) o;

        // The reason is null-checked because a parcel can hand back null, but comment_id and
        // app_id are used directly, so both ids must be non-null for equals and hashCode to work.
        if (reason != null ? !reason.equals(report.reason) : report.reason != null) return false;
        if (!comment_id.equals(report.comment_id)) return false;
        return app_id.equals(report.app_id);

    }

    @Override
    public int hashCode() {
        // The fields are combined in the same order equals checks them, using the usual
        // multiply-by-31 scheme; a null reason counts as 0.
        int result = reason != null ? reason.hashCode() : 0;
        result = 31 * result + comment_id.hashCode();
        result = 31 * result + app_id.hashCode();
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (reason, comment_id, app_id) must match the read order in the Parcel
        // constructor below, so change both together.
        dest.writeString(this.reason);
        dest.writeString(this.comment_id);
        dest.writeString(this.app_id);
    }

    protected Report(Parcel in) {
        this.reason = in.readString();
        this.comment_id = in.readString();
        this.app_id = in.readString();
    }

    /**
     * Bundle.getParcelable uses this creator to rebuild Report instances from a parcel.
     */
    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        @Override
        public Report createFromParcel(Parcel source) {
            return new Report(source);
        }

        @Override
        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
}
