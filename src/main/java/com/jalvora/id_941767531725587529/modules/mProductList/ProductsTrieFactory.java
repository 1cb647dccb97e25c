/*
 * Builds a trie over product titles so that any single word of a title leads back to its product.
 */
package com.jalvora.id_941767531725587529.modules.mProductList;

import com.jalvora.id_941767531725587529.application.util.ProductTrieLowerCase;

import java.util.ArrayList;

public class ProductsTrieFactory {

    public static ProductTrieLowerCase buildTrie(ArrayList<Product> products) {
        ProductTrieLowerCase trieProducts = new ProductTrieLowerCase();

        for (Product p : products) {

            // index each word of the title, split on hyphens and whitespace
            String[] splitTitle = p.getTitle().split("[-\\s]");
            // For example, "Red-Wine Glass" inserts "Red", "Wine" and "Glass"; a doubled separator
            // yields an empty word that is inserted as well.
            for (String w : splitTitle)
                trieProducts.insert(w, p);
        }

        return trieProducts;
    }

}
