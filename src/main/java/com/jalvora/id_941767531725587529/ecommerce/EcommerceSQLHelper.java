/*
 * Keeps a shopping cart and a saved customer in a per-app SQLite database, with table names built
 * from the app ID. getInstance hands out one shared helper and rebuilds it when the app ID
 * changes. Callers must call open() before any read or write: every public method first checks the
 * cached connection, logs and returns null, false or -1 when it is closed. Cart rows are looked up
 * by their local _id before any write, so createOrUpdateCartEntry either inserts a new row or
 * changes the stored quantity according to a flag. Cart totals are computed by SQL aggregates
 * rather than in Java.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvora.id_941767531725587529.application.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class EcommerceSQLHelper extends SQLiteOpenHelper {


    /**
     * Shared helper for the whole process; getInstance replaces it when asked for a different app
     * ID.
     */
    private static EcommerceSQLHelper instance = null;
    /**
     * Static, so each constructor call overwrites the names for all code; getInstance compares the
     * cart name to detect an app ID change.
     */
    private static String tableNameCart = "";
    private static String tableNameCustomer = "";
    /**
     * Projection for cart queries; cursorToCartItem reads each of these columns by name, so a
     * column added in onCreate must also be listed here to be read back.
     */
    private final String[] allCartColumns = {
            "_id", "id", "updated_at",
            "created_at", "version",
            "name", "price", "quantity",
            "images", "description", "sku",
            "app_id"
    };
    private final String[] allCustomerColumns = {
            "_id", "name", "surname",
            "address_one", "address_two", "zip_code",
            "city", "province", "email", "phone",
            "country", "country_code"
    };
    // Database fields
    private SQLiteDatabase db;

    /**
     * The database file gets the same name as the cart table, schema version 1; the tables are
     * only created by onCreate when the database is first opened.
     */
    private EcommerceSQLHelper(Context context, String appID) {
        super(context, "cart_" + appID, null, 1);
        tableNameCart = "cart_" + appID;
        tableNameCustomer = "customer_" + appID;
    }

    /**
     * Only a prefix: onUpgrade appends the table name, and the customer prefix below is identical.
     */
    private final static String SQL_DELETE_ENTRIES_CART =
            "DROP TABLE IF EXISTS ";
    private final static String SQL_DELETE_ENTRIES_CUSTOMER =
            "DROP TABLE IF EXISTS ";

    /**
     * Example: getInstance(ctx, "a") then getInstance(ctx, "b") closes the connection of the
     * helper for "a" and returns a new helper using cart_b and customer_b. A later call with the
     * same app ID ignores the context passed in.
     */
    public static EcommerceSQLHelper getInstance(Context ctx, String appID) {
        if (EcommerceSQLHelper.instance == null) {
            EcommerceSQLHelper.instance = new EcommerceSQLHelper(ctx, appID);
        }
        // Check if the table is the same
        else if (!tableNameCart.equals("cart_" + appID)) {
            EcommerceSQLHelper.instance.close();
            EcommerceSQLHelper.instance = new EcommerceSQLHelper(ctx, appID);
        }
        return EcommerceSQLHelper.instance;
    }

    /**
     * getWritableDatabase triggers onCreate or onUpgrade on first use; the connection is cached so
     * repeated open() calls reuse it.
     */
    public void open() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
    }
    /**
     * Closes only the cached connection; the field keeps the closed object, and open() replaces it
     * because of its isOpen check.
     */
    public void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
    /**
     * The cart table has no key or unique constraint on _id, so only the lookup in
     * createOrUpdateCartEntry keeps one row per item. The customer _id is autoincremented and
     * becomes the Customer id after insert.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create a table
        String SQL_CREATE_ENTRIES_CART =
                "CREATE TABLE " + tableNameCart + " (" +
                        "_id TEXT," +
                        "created_at TEXT," +
                        "updated_at TEXT," +
                        "version INTEGER," +
                        "app_id TEXT," +
                        "sku TEXT," +
                        "description TEXT," +
                        "id TEXT," +
                        "name TEXT," +
                        "price INTEGER," +
                        "quantity INTEGER DEFAULT 1," +
                        "images TEXT )";
        db.execSQL(SQL_CREATE_ENTRIES_CART);
        String SQL_CREATE_ENTRIES_CUSTOMER =
                "CREATE TABLE " + tableNameCustomer + "(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "name TEXT," +
                        "surname TEXT," +
                        "address_one TEXT," +
                        "address_two TEXT," +
                        "zip_code TEXT," +
                        "city TEXT," +
                        "province TEXT," +
                        "email TEXT," +
                        "phone TEXT," +
                        "country_code TEXT," +
                        "country TEXT )";
        db.execSQL(SQL_CREATE_ENTRIES_CUSTOMER);
    }

    /**
     * Any version change drops both tables, discarding the cart and the customer, and then
     * recreates them empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL(SQL_DELETE_ENTRIES_CART + tableNameCart);
        db.execSQL(SQL_DELETE_ENTRIES_CUSTOMER + tableNameCustomer);
        onCreate(db);
    }

    /**
     * The _id column is queried but not copied onto the returned Customer.
     */
    private Customer cursorToCustomer(Cursor cursor) {
        Customer customer = new Customer();
        customer.setName(cursor.getString(cursor.getColumnIndex("name")));
        customer.setSurname(cursor.getString(cursor.getColumnIndex("surname")));
        customer.setAddressOne(cursor.getString(cursor.getColumnIndex("address_one")));
        customer.setAddressTwo(cursor.getString(cursor.getColumnIndex("address_two")));
        customer.setPostalCode(cursor.getString(cursor.getColumnIndex("zip_code")));
        customer.setCity(cursor.getString(cursor.getColumnIndex("city")));
        customer.setProvince(cursor.getString(cursor.getColumnIndex("province")));
        customer.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        customer.setPhoneNumber(cursor.getString(cursor.getColumnIndex("phone")));
        String countryDisplay = cursor.getString(cursor.getColumnIndex("country"));
        String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
        // Country is rebuilt from the display-name and code columns; both are null if the customer
        // was saved without a country.
        Country country = new Country(countryDisplay, countryCode);
        customer.setCountry(country);
        return customer;
    }

    /**
     * The constructor receives the local _id, and the stored images text is parsed back into a
     * JSONArray.
     */
    private CartItem cursorToCartItem(Cursor cursor) {
        CartItem cartItem = null;
        try {
            cartItem = new CartItem(
                    cursor.getString(cursor.getColumnIndex("_id")),
                    cursor.getString(cursor.getColumnIndex("created_at")),
                    cursor.getString(cursor.getColumnIndex("updated_at")),
                    cursor.getInt(cursor.getColumnIndex("version")),
                    cursor.getString(cursor.getColumnIndex("app_id")),
                    cursor.getString(cursor.getColumnIndex("sku")),
                    cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getString(cursor.getColumnIndex("description")),
                    new JSONArray(cursor.getString(cursor.getColumnIndex("images"))),
                    cursor.getLong(cursor.getColumnIndex("price"))
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cartItem.setId(cursor.getString(cursor.getColumnIndex("_id")));
        // The local key goes to setId while the separate "id" column goes to the cart ID,
        // mirroring getCartContentValues.
        cartItem.setCartID(cursor.getString(cursor.getColumnIndex("id")));
        cartItem.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
        return cartItem;
    }

    /**
     * Returns true as soon as the update is issued, even if no row matched; false when the id is
     * empty or the connection is closed.
     */
    private boolean updateCartEntry(CartItem cartItem) {
        boolean updated = false;
        if (db != null && db.isOpen()) {
            if (cartItem.getId().isEmpty()) {
                Log.e("CartDB", "Cannot update cartItem with id (null)");
            } else {
                ContentValues values = getCartContentValues(cartItem);
                String where = "_id=?";
                String[] args = {String.valueOf(cartItem.getId())};
                db.update(tableNameCart, values, where, args);
                updated = true;
            }
        } else {
            Log.e("CartDB", "DB was null or closed in update");
        }
        return updated;
    }

    /**
     * Country columns are only put when a country is set, so an update without a country leaves
     * the stored country unchanged and an insert leaves it null.
     */
    private ContentValues getCustomerContentValues(Customer customer) {
        ContentValues values = new ContentValues();
        values.put("name", customer.getName());
        values.put("surname", customer.getSurname());
        values.put("address_one", customer.getAddressOne());
        values.put("address_two", customer.getAddressTwo());
        values.put("zip_code", customer.getPostalCode());
        values.put("city", customer.getCity());
        values.put("province", customer.getProvince());
        values.put("email", customer.getEmail());
        values.put("phone", customer.getPhoneNumber());
        if (customer.getCountry() != null) {
            values.put("country", customer.getCountry().getCountryDisplayName());
            values.put("country_code", customer.getCountry().getCountryCode());
        }
        return values;
    }

    private ContentValues getCartContentValues(CartItem cartItem) {
        ContentValues values = new ContentValues();
        values.put("_id", cartItem.getId());
        values.put("created_at", cartItem.getCreatedAt());
        values.put("updated_at", cartItem.getUpdatedAt());
        values.put("version", cartItem.getVersion());
        values.put("id", cartItem.getCartID());
        values.put("name", cartItem.getTitle());
        values.put("price", cartItem.getPrice());
        values.put("quantity", cartItem.getQuantity());
        // Images are stored as JSON text, the form cursorToCartItem parses back.
        values.put("images", cartItem.getImages().toString());
        values.put("description", cartItem.getDescription());
        values.put("sku", cartItem.getSku());
        values.put("app_id", cartItem.getAppID());
        return values;
    }

    /**
     * Update the stored customer.
     */
    private boolean updateCustomer(Customer customer) {
        // Returns true only when at least one row matched. An id of -1 is logged but the update
        // still runs, matches nothing and yields false.
        boolean updated = true;
        if (db != null && db.isOpen()) {
            if (customer.getId() == -1) {
                // Can not update without Id
                Log.e("CartDB", "DB cannot update customer without id");
            }
            ContentValues values = getCustomerContentValues(customer);
            String where = "_id=?";
            String[] args = {String.valueOf(customer.getId())};
            updated = db.update(tableNameCustomer, values, where, args) > 0;

        } else {
            Log.e("CartDB", "DB Was null or closed in update customer");
            updated = false;
        }
        return updated;
    }

    /**
     * An id of -1 means a new customer: every existing customer row is deleted first, so only the
     * new one remains. Any other id is updated in place, falling back to an insert when no row has
     * that id. Example: a call with id 7 when no row 7 exists inserts a row and returns the
     * customer with its new row ID. Returns null when the connection is closed.
     */
    public Customer createOrUpdateCustomerEntry(Customer customer) {
        Customer result = null;
        if (db != null && db.isOpen()) {
            //force delete all to 1
            if (customer.getId() == -1) {
                db.execSQL("DELETE FROM " + tableNameCustomer);
                // Create a new one
                result = createNewCustomer(customer);
            } else {
                // update or create
                boolean success = updateCustomer(customer);
                if (!success) {
                    result = createNewCustomer(customer);
                } else result = customer;
            }
        } else {
            Log.e("CartDB", "Db was closed or null in create customer");
        }
        return result;
    }

    private Customer createNewCustomer(Customer customer) {
        ContentValues values = getCustomerContentValues(customer);
        // insert returns the new row ID, or -1 on failure, which would make the customer count as
        // new on the next save.
        long id = db.insert(tableNameCustomer, null, values);
        customer.setId(id);
        return customer;
    }

    /**
     * Get the customer
     */
    public Customer getStoredCustomer() {
        Customer customer = null;
        if (db != null && db.isOpen()) {
            // continue
        } else {
            Log.e("CartDB", "DB was null or closed in get customer");
            return customer;
        }
        Cursor cursor = db.query(tableNameCustomer,
                allCustomerColumns, null, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToFirst();
            customer = cursorToCustomer(cursor);
            cursor.close();
        }
        return customer;
    }

    /**
     * Create a new row in the database if it does not exist.
     * If it exists, the stored entry is changed according to the update flag
     * (11 removes one, 22 adds one, 33 updates the entry keeping its quantity).
     * <p>
     * Returns null if we remove the item from the db.
     *
     * @param updateFlag
     */
    public CartItem createOrUpdateCartEntry(CartItem cartItem, int updateFlag) {
        CartItem result = null;
        if (db != null && db.isOpen()) {
            String where = "_id=?";
            String[] args = {cartItem.getId() };
            Cursor cursor = db.query(tableNameCart,
                    allCartColumns, where, args, null, null, null);
            if (cursor.getCount() != 0) {
                // exists so update quantity and return
                cursor.moveToFirst();
                CartItem cartItemDB = cursorToCartItem(cursor);
                switch (updateFlag){
                    case 11: // Remove one from the quantity and delete if 0
                        if (cartItemDB.getQuantity() <= 1) {
                            deleteCartEntry(cartItemDB.getId());
                            // The cursor must be closed here because this early return skips the
                            // close further down.
                            cursor.close();
                            return result;
                        } else {
                            cartItemDB.setQuantity(cartItemDB.getQuantity() - 1);
                            updateCartEntry(cartItemDB);
                        }
                        break;
                    case 22: // Add 1 to the amount
                        cartItemDB.setQuantity(cartItemDB.getQuantity() + 1);
                        updateCartEntry(cartItemDB);
                        break;
                    case 33: // Update amount to input cartItem value
                        // Overwrites the caller's quantity, so the caller's other fields are saved
                        // but the stored amount is kept.
                        cartItem.setQuantity(cartItemDB.getQuantity());
                        updateCartEntry(cartItem);
                        break;
                }
                // The returned item is the copy read from the database, so after flag 33 it shows
                // the fields as they were before the update.
                result = cartItemDB;
                cursor.close();
            } else {
                // doesnt exist, so just create a new and insert
                cursor.close();
                ContentValues values = getCartContentValues(cartItem);
                // The insert result is ignored and the caller's item is returned as it was passed
                // in.
                db.insert(tableNameCart, null, values);
                result = cartItem;
            }
        } else {
            Log.e("CartDB", "DB was null or closed in create Entry");
        }
        return result;
    }

    /**
     * Adding an item that is already in the cart increments its quantity by one.
     */
    public CartItem createOrUpdateCartEntry(CartItem cartItem) {
        return createOrUpdateCartEntry(cartItem, 22);
    }

    /**
     * Get the total amount of money of all the cart items.
     */
    public long getCartSumTotal() {
        long result = 0;
        if (db != null && db.isOpen()) {

        } else {
            Log.e("CartDB", "db was null or closed in getCartAmount");
            return -1;
        }
        Cursor cursor = db.query(tableNameCart,
                new String[]{"sum(quantity * price) as total"},
                null, null, null, null, null);
        if (!cursor.moveToFirst()) {
            result = 0;
            cursor.close();
        } else {
            // get the result
            result = cursor.getLong(cursor.getColumnIndex("total"));
            cursor.close();
        }
        return result;
    }

    /**
     * Total number of units, e.g. quantities 2 and 1 give 3; -1 when the connection is closed.
     */
    public int getCartTotalAmount() {
        int result = 0;
        if (db != null && db.isOpen()) {

        } else {
            Log.e("CartDB", "db was null or closed in getCartAmount");
            return -1;
        }
        Cursor cursor = db.query(tableNameCart,
                new String[]{"sum(quantity) as total"},
                null, null, null, null, null);
        if (!cursor.moveToFirst()) {
            result = 0;
            cursor.close();
        } else {
            // get the result
            result = cursor.getInt(cursor.getColumnIndex("total"));
            cursor.close();
        }
        return result;
    }

    /**
     * Sorted by name descending. An empty table gives an empty list, because the cursor is already
     * after the last row and the loop never runs. The connection being closed gives null.
     */
    public ArrayList<CartItem> getAllCartItems() {
        ArrayList<CartItem> cartItems;
        if (db != null && db.isOpen()) {
            cartItems = new ArrayList<CartItem>();
            // Sort order
            final String sortOrder = "name DESC";
            Cursor cursor = db.query(tableNameCart,
                    allCartColumns, null, null, null, null, sortOrder);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CartItem cartItem = cursorToCartItem(cursor);
                cartItems.add(cartItem);
                cursor.moveToNext();
            }
            // make sure to close the cursor
            cursor.close();
        } else {
            cartItems = null;
            Log.e("CartDB", "DB was null or closed in getAllCartItems");
        }
        return cartItems;
    }

    /**
     * True once the delete is issued whatever the row count; false only when the connection is
     * closed.
     */
    public boolean clearCart() {
        boolean wasSuccess = true;
        if (db != null && db.isOpen()) {
            db.delete(tableNameCart, null, null);

        } else {
            wasSuccess = false;
            Log.e("CartDB", "DB Was null or closed in clear cart");
        }
        return wasSuccess;
    }

    /**
     * True even when no row had that _id; false only when the connection is closed.
     */
    public boolean deleteCartEntry(String id) {
        boolean wasSuccess = true;
        if (db != null && db.isOpen()) {
            String where = "_id=?";
            String[] args = {id};
            db.delete(tableNameCart, where, args);
        } else {
            Log.e("CartDB", "DB was null or closed in delete");
            wasSuccess = false;
        }
        return wasSuccess;
    }

}
