/*
 * Exercises product list module 117 against the four products the backend serves. The main test
 * sorts by price and by name, reading the order from the adapter's product list after each click.
 * It filters by search text, checks that quick successive searches settle on the last one, and
 * adds products to the cart from a card and from the detail fragment while watching the cart
 * badge. The second test serves 117 with an unknown layout name and opens it twice, checking the
 * order of the products saved by the first opening.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.util.APSMaterialEditText;
import com.jalvora.id_941767531725587529.modules.mProductList.Product;
import com.jalvora.id_941767531725587529.modules.mProductList.ProductListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M15: the served products listed, sorted, searched, shown in detail and put in the cart
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Activity activity;

    private Fragment open(String modId) throws Exception {
        activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.choose(activity, modId);
        AppRunner.idle(20);
        return activity.getFragmentManager().findFragmentByTag(modId);
    }

    /**
     * Idles first so that sorting or searching queued by the last click or text change has been
     * applied, then lists the titles in adapter order.
     */
    private static List<String> titles(ProductListAdapter adapter) throws InterruptedException {
        AppRunner.idle(10);
        List<String> titles = new ArrayList<>();
        for (Product product : adapter.getProducts()) {
            titles.add(product.getTitle());
        }
        return titles;
    }

    /**
     * The badge is found through the activity, not inside the module's view.
     */
    private String badge() {
        return ((TextView) activity.findViewById(R.id.cartBadge)).getText().toString();
    }

    @Test
    public void productsAreSortedSearchedShownAndPutInTheCart() throws Exception {
        Fragment shop = open("117");
        RecyclerView list = (RecyclerView) shop.getView().findViewById(R.id.mproductListRecyclerView);
        ProductListAdapter adapter = (ProductListAdapter) list.getAdapter();
        assertEquals(4, adapter.getProducts().size());

        View byPrice = shop.getView().findViewById(R.id.mproductList_searchBarPrice);
        byPrice.performClick();
        List<String> once = titles(adapter);
        byPrice.performClick();
        List<String> twice = titles(adapter);
        List<String> cheapestFirst = Arrays.asList("Sticker set", "Cat mug", "Cat poster", "Tote bag");
        List<String> dearestFirst = Arrays.asList("Tote bag", "Cat poster", "Cat mug", "Sticker set");
        // Each price click reverses the order. Which direction comes first is not fixed here, so
        // both pairs are accepted, but the second click must reverse the first.
        assertTrue(once.equals(cheapestFirst) && twice.equals(dearestFirst) || once.equals(dearestFirst) && twice.equals(cheapestFirst));

        shop.getView().findViewById(R.id.mproductList_searchBarName).performClick();
        List<String> byName = titles(adapter);
        assertTrue(byName.equals(Arrays.asList("Cat mug", "Cat poster", "Sticker set", "Tote bag"))
                || byName.equals(Arrays.asList("Tote bag", "Sticker set", "Cat poster", "Cat mug")));

        // the other way round; what a search finds keeps that order
        shop.getView().findViewById(R.id.mproductList_searchBarName).performClick();
        // Captures the order after the second name click. retainAll keeps that order minus the
        // products the search drops, so equality with the search result shows the filter did not
        // reorder anything.
        List<String> order = titles(adapter);
        APSMaterialEditText search = (APSMaterialEditText) shop.getView().findViewById(R.id.mproductList_editTextSearchBar);
        search.setText("cat");
        List<String> found = titles(adapter);
        order.retainAll(found);
        assertEquals(order, found);

        // typed fast: the list shows the last search, and is told of that change alone
        final int[] told = {adapter.getItemCount()};
        // The observer starts at the adapter's count and applies every insert and remove notice.
        // After three quick searches it must equal the one product shown, so the notices add up
        // exactly to the final list.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                told[0] -= itemCount;
            }
        });
        search.setText("c");
        search.setText("ca");
        ((APSMaterialEditText) shop.getView().findViewById(R.id.mproductList_editTextSearchBar)).setText("cat po");
        assertEquals(Arrays.asList("Cat poster"), titles(adapter));
        assertEquals(1, told[0]);
        ((APSMaterialEditText) shop.getView().findViewById(R.id.mproductList_editTextSearchBar)).setText("");
        AppRunner.idle(10);

        // add to cart from the card
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Layout at 1080 by 4000 makes the RecyclerView create and bind the card views that
        // getChildAt needs.
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(0).findViewById(R.id.mproductListGridItemProductFAB).performClick();
        AppRunner.idle(5);
        assertEquals("1", badge());

        // the detail view of a product, and add to cart from there
        list.getChildAt(0).performClick();
        AppRunner.idle(10);
        // The detail is a fragment tagged product_sub. Its title must match the first product in
        // adapter order, which is the card that was clicked.
        Fragment detail = activity.getFragmentManager().findFragmentByTag("product_sub");
        String title = ((TextView) detail.getView().findViewById(R.id.mproductListDetailViewTitle)).getText().toString();
        assertEquals(adapter.getProducts().get(0).getTitle(), title);
        detail.getView().findViewById(R.id.mproductListDetailViewFloatingActionButton).performClick();
        AppRunner.idle(5);
        // Adding the same product again from the detail raises the badge to 2, so the badge counts
        // each addition.
        assertEquals("2", badge());
    }

    private ProductListAdapter adapter(Fragment shop) {
        return (ProductListAdapter) ((RecyclerView) shop.getView().findViewById(R.id.mproductListRecyclerView)).getAdapter();
    }

    @Test
    public void aShopOfAnOtherLayoutOpensAndOpenedAgainShowsTheSavedProductsNewestFirst() throws Exception {
        // The override serves 117 with layout carousel, empty tags and no classes. finally removes
        // it again.
        AppRunner.backend().setModule("117", "{\"id\": \"117\", \"app_id\": \"941767531725587529\", \"mod_type\": \"726550094077232798\","
                + " \"name\": \"Shop\", \"settings\": {\"layout\": \"carousel\", \"tags\": []}, \"classes\": {}}");
        try {
            // a layout name the screen does not know: shown as a feed
            assertEquals(4, titles(adapter(open("117"))).size());

            // opened again, the products saved by the first opening are sorted before any button is used
            AppRunner.choose(activity, "100");
            // Choosing module 100 and then 117 opens the shop a second time.
            AppRunner.choose(activity, "117");
            // No sort button is pressed in this opening, so this order comes only from how the
            // saved products are arranged when they are loaded.
            assertEquals(Arrays.asList("Tote bag", "Cat poster", "Cat mug", "Sticker set"),
                    titles(adapter(activity.getFragmentManager().findFragmentByTag("117"))));
        } finally {
            AppRunner.backend().setModule("117", null);
        }
    }
}
