/*
 * Exercises the shop rules: price formatting in the default locale, cart colours, customer
 * validation and storage, and cart arithmetic in the per-app database helper. openCart gets and
 * opens the helper for this app id before each test, and closeCart closes it afterwards. closeCart
 * also restores the default locale, which the price test changes. Cart calls go through that open
 * helper, so open must come first.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.graphics.Color;

import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.modules.mProductList.Product;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EcommerceRulesTest {

    private EcommerceSQLHelper cart;
    private Locale locale;

    @Before
    public void openCart() {
        // Saved so that closeCart can restore it after the price test switches locales.
        locale = Locale.getDefault();
        cart = EcommerceSQLHelper.getInstance(RuntimeEnvironment.getApplication(), "941767531725587529");
        cart.open();
    }

    @After
    public void closeCart() {
        cart.close();
        Locale.setDefault(locale);
    }

    private static Product product(String id, long cents) {
        // The price is in cents; the id is also passed in the sixth position, and the cart test
        // reads it back as the SKU.
        return new Product(id, "2017-05-02T10:00:00.000Z", "2017-05-02T10:00:00.000Z", 1, "941767531725587529", id,
                "Product " + id, "", null, cents);
    }

    @Test
    public void pricesAreCentsInTheCurrencyOfTheSettings() {
        Locale.setDefault(Locale.US);
        // Amounts are in cents, so 1250 becomes 12.50 and 5 becomes 0.05.
        assertEquals("€12.50", PriceConverter.getPriceAsString(1250, "EUR"));
        assertEquals("$0.05", PriceConverter.getPriceAsString(5, "USD"));
        Locale.setDefault(Locale.GERMANY);
        // The German format puts a no-break space before the euro sign; replacing it with a plain
        // space keeps the expected text readable.
        assertEquals("1.234,00 €", PriceConverter.getPriceAsString(123400, "EUR").replace('\u00a0', ' '));
    }

    @Test
    public void cartColorsDarkenBelowOneAndLightenAbove() {
        // Black cannot get darker, so a factor of 0.5 keeps it black, while a factor of 2 reaches
        // white.
        assertEquals(Color.BLACK, Util.hueColor("#000000", 0.5f));
        assertEquals(Color.WHITE, Util.hueColor("#000000", 2f));
    }

    @Test
    public void customerNeedsEveryFieldButTheOptionalOnesAndAnEmailAddress() {
        Customer customer = new Customer();
        // A new customer has id -1, and every required field is reported missing, by name, in this
        // order.
        assertEquals(-1, customer.getId());
        assertEquals(Arrays.asList("name", "surname", "addressOne", "postalCode", "city", "email", "phone"),
                customer.validateCustomer());

        customer.setName("Ada");
        customer.setSurname("Lovelace");
        customer.setAddressOne("Example Street 1");
        customer.setPostalCode("12345");
        customer.setCity("London");
        customer.setPhoneNumber("+44 1234");
        customer.setEmail("ada.example");
        // An email value without an @ keeps "email" in the list even though every other field is
        // set.
        assertEquals(Arrays.asList("email"), customer.validateCustomer());

        customer.setEmail("ada@example.org");
        assertTrue(customer.validateCustomer().isEmpty());

        // a customer with an id but no stored row is stored (an app's own, empty database)
        EcommerceSQLHelper shop = EcommerceSQLHelper.getInstance(RuntimeEnvironment.getApplication(), "1");
        shop.open();
        customer.setId(7);
        shop.createOrUpdateCustomerEntry(customer);
        assertEquals("Lovelace", shop.getStoredCustomer().getSurname());
        // This second helper is not the one closeCart handles, so it is closed here.
        shop.close();
    }

    @Test
    public void cartAddsIncreasesDecreasesToRemovalAndTotals() {
        // Starts from an empty cart, so the quantities and totals below count only this test's
        // entries.
        cart.clearCart();
        CartItem first = cart.createOrUpdateCartEntry(new CartItem(product("1", 250)));
        // The new entry starts with quantity 1 and an empty image list.
        assertEquals(1, first.getQuantity());
        assertEquals("[]", first.getImages().toString());
        // read back with its sku and app
        assertEquals("1", cart.getAllCartItems().get(0).getSku());
        assertEquals("941767531725587529", cart.getAllCartItems().get(0).getAppID());

        // Adding the same product again raises its quantity to 2 instead of adding a row.
        assertEquals(2, cart.createOrUpdateCartEntry(new CartItem(product("1", 250))).getQuantity());
        cart.createOrUpdateCartEntry(new CartItem(product("2", 1000)));
        // getCartTotalAmount counts pieces, 2 + 1 = 3, while getCartSumTotal sums cents, 2 × 250 +
        // 1000 = 1500.
        assertEquals(3, cart.getCartTotalAmount());
        assertEquals(2 * 250 + 1000, cart.getCartSumTotal());

        // With 11 as the second argument, each call lowers the quantity by one: 2 becomes 1, and
        // the next call at 1 removes the entry and returns null.
        assertEquals(1, cart.createOrUpdateCartEntry(new CartItem(product("1", 250)), 11).getQuantity());
        assertNull(cart.createOrUpdateCartEntry(new CartItem(product("1", 250)), 11));
        assertEquals(1, cart.getAllCartItems().size());
        // Only product 2 is left, so the sum drops to its 1000 cents.
        assertEquals("2", cart.getAllCartItems().get(0).getId());
        assertEquals(1000, cart.getCartSumTotal());

        cart.clearCart();
        assertEquals(0, cart.getCartTotalAmount());
    }
}
