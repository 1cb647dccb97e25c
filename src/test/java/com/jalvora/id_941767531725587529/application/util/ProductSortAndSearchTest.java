/*
 * Pins down how ProductComparator orders products and how the product trie searches by word
 * prefix, using four fixed products. For each sort order a sorted copy is built from the same
 * input list, and the full title lists are compared, which checks both the order and the contents.
 * The fixtures mix titles that start with digits or letters, upper and lower case, and prices and
 * creation times chosen so that name, price and date each give a different order.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.jalvora.id_941767531725587529.modules.mProductList.Product;
import com.jalvora.id_941767531725587529.modules.mProductList.ProductsTrieFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProductSortAndSearchTest {

    private static final Product RADIO = product("1", "Red radio", 4999, "2017-03-01T10:00:00.000Z");
    private static final Product LAMP = product("2", "blue lamp", 1999, "2017-05-01T10:00:00.000Z");
    private static final Product CHAIRS = product("3", "10 chairs", 9900, "2016-12-24T08:30:00.000Z");
    private static final Product TWO = product("4", "2 chairs", 2500, "2017-04-01T10:00:00.000Z");

    /**
     * Both date fields take createdAt, and the price is given in cents.
     */
    private static Product product(String id, String title, long cents, String createdAt) {
        return new Product(id, createdAt, createdAt, 1, "941767531725587529", id, title, "", null, cents);
    }

    private static List<String> sorted(int sortOrder) {
        // A fresh mutable copy is made per call, since Collections.sort sorts in place.
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(RADIO, LAMP, CHAIRS, TWO));
        ProductComparator comparator = new ProductComparator();
        comparator.setSortOrder(sortOrder);
        Collections.sort(products, comparator);
        List<String> titles = new ArrayList<>();
        for (Product p : products) titles.add(p.getTitle());
        return titles;
    }

    @Test
    public void sortsByNamePriceAndDateBothWays() {
        // names: numbers first and by their value, then letters, case ignored
        assertEquals(Arrays.asList("2 chairs", "10 chairs", "blue lamp", "Red radio"), sorted(0x11));
        // As the expected lists show, 0x11 and 18 (0x12) order by name up and down, 0x21 and 34
        // (0x22) order by price (1999 < 2500 < 4999 < 9900 cents), and 0x41 and 66 (0x42) order by
        // creation time, with the oldest, "10 chairs", first.
        assertEquals(Arrays.asList("Red radio", "blue lamp", "10 chairs", "2 chairs"), sorted(18));
        assertEquals(Arrays.asList("blue lamp", "2 chairs", "Red radio", "10 chairs"), sorted(0x21));
        assertEquals(Arrays.asList("10 chairs", "Red radio", "2 chairs", "blue lamp"), sorted(34));
        assertEquals(Arrays.asList("10 chairs", "Red radio", "2 chairs", "blue lamp"), sorted(0x41));
        assertEquals(Arrays.asList("blue lamp", "2 chairs", "Red radio", "10 chairs"), sorted(66));
        // With order 0 the test expects the list as built: RADIO, LAMP, CHAIRS, TWO.
        assertEquals(Arrays.asList("Red radio", "blue lamp", "10 chairs", "2 chairs"), sorted(0));

        // titles starting with a barcode number
        ProductComparator byName = new ProductComparator();
        byName.setSortOrder(0x11);
        // Both leading numbers are larger than Integer.MAX_VALUE (2147483647) and differ only in
        // their last digits, 931 against 948, so the first must compare as smaller.
        assertEquals(-1, byName.compare(product("5", "4006381333931 pen", 100, "2017-03-01T10:00:00.000Z"),
                product("6", "4006381333948 pen", 100, "2017-03-01T10:00:00.000Z")));
    }

    @Test
    public void searchFindsProductsHavingEveryWordAsPrefixOfATitleWord() {
        ProductTrieLowerCase trie = ProductsTrieFactory.buildTrie(new ArrayList<>(Arrays.asList(RADIO, LAMP, CHAIRS, TWO)));
        // Matching ignores case, and the hits are expected in the order the products were listed,
        // CHAIRS before TWO.
        assertEquals(Arrays.asList(CHAIRS, TWO), trie.getChildrenHaving("CHA"));
        // Every query word must be the prefix of some word in the same title: "2 chairs" has words
        // starting with "ch" and with "2", while "10 chairs" has no word starting with "2".
        assertEquals(Arrays.asList(TWO), trie.getChildrenHaving("ch 2"));
        // Hyphens and repeated or leading spaces only separate words.
        assertEquals(Arrays.asList(LAMP), trie.getChildrenHaving("blue-la"));
        assertEquals(Arrays.asList(LAMP), trie.getChildrenHaving("blue  lamp"));
        assertEquals(Arrays.asList(LAMP), trie.getChildrenHaving(" blue - la"));
        // No title holds both "radio" and "lamp", and "adio" starts no word, since it only occurs
        // inside "radio".
        assertTrue(trie.getChildrenHaving("radio lamp").isEmpty());
        assertTrue(trie.getChildrenHaving("adio").isEmpty());
    }
}
