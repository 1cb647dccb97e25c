/*
 * Walks through checkout in ShoppingCartActivity under Robolectric against the local backend. Each
 * test starts the app, empties the cart database, adds the first product of module 117 from its
 * list and opens the cart from the cart icon. One checkout button moves the flow from the cart to
 * the customer details and then to the payment summary. Payment runs the activity the cart starts
 * for a result and hands its result code and intent back by hand. The checks read fragment tags,
 * shown texts, the backend's logged requests and its stored orders.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braintreepayments.api.StandInPaymentActivity;
import com.jalvora.id_941767531725587529.ecommerce.EcommerceSQLHelper;
import com.jalvora.id_941767531725587529.ecommerce.ShoppingCartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M16: from the cart icon through the customer's details and the summary to the payment and the order
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The cart activity that next() and type() act on; it is replaced after a recreate.
     */
    private ShoppingCartActivity cart;
    /**
     * The controller is kept for the pause, resume and recreate calls.
     */
    private ActivityController<ShoppingCartActivity> cartScreen;

    /** The cart as the user reaches it: a product added in the shop, then the cart icon */
    private void openCartWithAMug() throws Exception {
        Activity app = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the cart helper is a process-wide singleton: an empty cart to start with
        EcommerceSQLHelper cartData = EcommerceSQLHelper.getInstance(app, "941767531725587529");
        // The helper is opened before clearCart so the cart table can be written.
        cartData.open();
        cartData.clearCart();
        // Opens module 117 through the drawer, as a user would.
        AppRunner.choose(app, "117");
        AppRunner.idle(20);
        // The module's fragment is found by the module id used as its tag.
        Fragment shop = app.getFragmentManager().findFragmentByTag("117");
        shop.getView().findViewById(R.id.mproductList_searchBarPrice).performClick();
        AppRunner.idle(10);
        RecyclerView list = (RecyclerView) shop.getView().findViewById(R.id.mproductListRecyclerView);
        // The list only binds its children once it is measured and laid out, so getChildAt(0)
        // would otherwise find no item; 1080 × 4000 px gives room for the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Clicks the add button of the first product in the list.
        list.getChildAt(0).findViewById(R.id.mproductListGridItemProductFAB).performClick();
        AppRunner.idle(5);

        app.findViewById(R.id.cartIcon).performClick();
        // The cart icon is expected to start ShoppingCartActivity; building it from that same
        // intent keeps whatever extras the app put in.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
        cartScreen = Robolectric.buildActivity(ShoppingCartActivity.class, next).setup();
        cart = cartScreen.get();
        AppRunner.idle(20);
    }

    /**
     * The same button advances every step of the checkout, and 20 idle rounds follow so the
     * backend calls can answer.
     */
    private void next() throws InterruptedException {
        cart.findViewById(R.id.productCartCheckoutButton).performClick();
        AppRunner.idle(20);
    }

    private void type(int id, String text) {
        ((EditText) cart.findViewById(id)).setText(text);
    }

    /** Runs the payment screen the app started and hands its answer back, as Android would */
    private void pay() throws Exception {
        // The press on the summary step is what starts the payment activity for a result.
        next();
        ShadowActivity.IntentForResult payment = shadowOf(cart).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(StandInPaymentActivity.class, payment.intent).setup().get();
        // Feeds the payment screen's result code and intent back to the cart, matched by the
        // intent it started.
        shadowOf(cart).receiveResult(payment.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRunner.idle(20);
    }

    @Test
    public void aCartIsCheckedOrderedAndPaid() throws Exception {
        openCartWithAMug();
        // The cart total is the price of the one product added.
        assertEquals("€4.50", ((TextView) cart.findViewById(R.id.productCartSumTotal)).getText().toString());
        assertTrue(AppRunner.backend().requests().contains("POST /ecommerce/products/batch"));
        // the continue button enabled again looks enabled
        int enabled = ((ColorDrawable) cart.findViewById(R.id.productCartCheckoutButtonWrapper).getBackground()).getColor();
        cart.disableContinue(false);
        cart.enableContinue(false);
        assertEquals(enabled, ((ColorDrawable) cart.findViewById(R.id.productCartCheckoutButtonWrapper).getBackground()).getColor());

        next();
        assertTrue(cart.getFragmentManager().findFragmentByTag("customer_info").isVisible());
        // A second press with the required fields empty must leave the customer details in view.
        next();
        // required fields empty: still the customer's details
        assertTrue(cart.getFragmentManager().findFragmentByTag("customer_info").isVisible());

        type(R.id.ecommerceInputFirstName, "Ada");
        type(R.id.ecommerceInputLastName, "Lovelace");
        type(R.id.ecommerceInputAddressLineOne, "Example Street 1");
        type(R.id.ecommerceInputZipCode, "1011");
        type(R.id.ecommerceInputCity, "Amsterdam");
        type(R.id.ecommerceInputEmail, "ada@example.org");
        type(R.id.ecommerceInputPhone, "+31 20 123");
        next();
        assertTrue(cart.getFragmentManager().findFragmentByTag("payment").isVisible());
        // VAT included in the prices: the share of it in 4.50 + 4.95 at 21 %
        assertEquals("(€1.64)", ((TextView) cart.findViewById(R.id.productCartTextViewCheckoutVatAmount)).getText().toString());

        // the payment service answers unpaid: nothing is ordered, the summary stays
        int orders = AppRunner.backend().shop().orders().size();
        pay();
        assertEquals(orders, AppRunner.backend().shop().orders().size());
        assertTrue(cart.getFragmentManager().findFragmentByTag("payment").isVisible());

        // The payment screen answers with this nonce on its next run, so this payment is expected
        // to produce an order.
        StandInPaymentActivity.setNextNonce("fake-valid-nonce");
        pay();
        assertEquals(orders + 1, AppRunner.backend().shop().orders().size());
        JSONObject order = new JSONObject(AppRunner.backend().shop().orders().get(orders));
        // The amount is in cents: 450 is the €4.50 product, without the other part of the total.
        assertEquals(450, order.getLong("amount_products"));
        assertEquals("Ada", order.getJSONObject("contact").getString("first_name"));
        assertTrue(cart.getFragmentManager().findFragmentByTag("status_view").isVisible());
        // A completed order empties the cart.
        assertEquals(0, EcommerceSQLHelper.getInstance(cart, "941767531725587529").getCartTotalAmount());
    }

    @Test
    public void theContactStepKeepsTheCountryPickedAndItsNamesWhenTurned() throws Exception {
        openCartWithAMug();
        next();
        Spinner countries = (Spinner) cart.findViewById(R.id.ecommerceSpinnerCountry);
        // Picks a position other than the current one, 1 if the spinner shows 0 and 0 otherwise,
        // so the check cannot pass on the default.
        int picked = countries.getSelectedItemPosition() == 0 ? 1 : 0;
        countries.setSelection(picked);
        // A pause and resume must not reset the selection.
        cartScreen.pause().resume();
        assertEquals(picked, countries.getSelectedItemPosition());

        // After recreation the button and action bar still show the customer-details step's own
        // texts.
        cartScreen.recreate();
        cart = cartScreen.get();
        AppRunner.idle(10);
        assertEquals("Continue", ((TextView) cart.findViewById(R.id.productCartCheckoutButton)).getText().toString());
        assertEquals("Contact information", ((TextView) cart.findViewById(R.id.actionbar_title)).getText().toString());
    }
}
