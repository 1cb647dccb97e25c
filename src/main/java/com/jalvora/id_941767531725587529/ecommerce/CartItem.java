package com.jalvora.id_941767531725587529.ecommerce;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import org.json.JSONArray;

/**
 * A product in the shopping cart, with its quantity, as stored by the EcommerceSQLHelper.
 */
public class CartItem extends Product {

    private String cartID;
    private int quantity = 1;

    /**
     * Creates a cart entry for one piece of the given product.
     * A product without images gets an empty image array, so it can be stored.
     */
    public CartItem(Product product) {
        super(product.getId(),
                product.getCreatedAt(),
                product.getUpdatedAt(),
                product.getVersion(),
                product.getAppID(),
                product.getSku(),
                product.getTitle(),
                product.getDescription(),
                product.getImages() != null ? product.getImages() : new JSONArray(),
                product.getPrice());
    }

    public CartItem(String id, String createdAt, String updatedAt, int version, String appID,
                    String sku, String title, String description, JSONArray images, long price) {
        super(id, createdAt, updatedAt, version, appID, sku, title, description, images, price);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCartID() {
        return cartID;
    }

    public void setCartID(String cartID) {
        this.cartID = cartID;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
