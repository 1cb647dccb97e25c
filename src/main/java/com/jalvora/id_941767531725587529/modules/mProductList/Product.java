/*
 * Carries one product's backend fields and lets it cross Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same ten fields in the same order. images
 * travel as their JSON text, or as null when absent. equals and hashCode look only at id and
 * version, which DiffProductCallback uses to detect changed content. id is protected, so CartItem
 * can overwrite it through setId.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A product of the product list module as delivered by the e-commerce backend.
 * The price is in cents, the images are the "img" array ([{width, height, url}]) and may be null.
 */
public class Product implements Parcelable {

    protected String id;
    private String createdAt;
    private String updatedAt;
    private int version;
    private String appID;
    private String sku;
    private String title;
    private String description;
    private JSONArray images;
    protected long price;

    public Product(String id, String createdAt, String updatedAt, int version, String appID,
                   String sku, String title, String description, JSONArray images, long price) {
        this.id = id;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.version = version;
        this.appID = appID;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.images = images;
        this.price = price;
    }

    protected Product(Parcel in) {
        id = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        version = in.readInt();
        appID = in.readString();
        sku = in.readString();
        title = in.readString();
        description = in.readString();
        // A null string means the product had no images, so images stays null; malformed text is
        // logged and also leaves images null.
        String imagesString = in.readString();
        if (imagesString != null) {
            try {
                images = new JSONArray(imagesString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The price is read last, matching writeToParcel, which writes it after the images.
        price = in.readLong();
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeInt(version);
        dest.writeString(appID);
        dest.writeString(sku);
        dest.writeString(title);
        dest.writeString(description);
        // A JSONArray cannot be written to a Parcel directly, so it is sent as text and rebuilt
        // with new JSONArray(text) on the other side.
        dest.writeString(images != null ? images.toString() : null);
        dest.writeLong(price);
    }

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getVersion() {
        return version;
    }

    public String getAppID() {
        return appID;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public JSONArray getImages() {
        return images;
    }

    public long getPrice() {
        return price;
    }

    /**
     * Two products are the same if they have the same id and version
     * (the backend raises the version on every change of a product).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Product that = (Product) o;

        // id must be non-null, since equals and hashCode dereference it. Title, price and the
        // other fields are ignored, so two copies that differ only in price compare equal when
        // their versions match.
        return version == that.version && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Worked example: an id hash of 100 with version 3 gives 31 * 100 + 3 = 3103. This agrees
        // with equals, because both use only id and version.
        return 31 * id.hashCode() + version;
    }
}
