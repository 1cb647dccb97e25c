/*
 * Builds the products API URL from two string resources and, if tags are given, appends a
 * comma-separated tag filter.
 */
package com.jalvora.id_941767531725587529.ecommerce;

import android.content.Context;

import com.jalvora.id_941767531725587529.R;

public class ProductQueryBuilder {

    public static String formatURL(Context context, String[] tagIDs, String appID) {
        String url = context.getString(R.string.ecommerce_api_url) + context.getString(R.string.api_products);
        String queryParams = "?tags=";
        // A null or empty array leaves the URL with no query string.
        if (tagIDs != null && tagIDs.length >= 1) {
            for (int i = 0; i < tagIDs.length; i++) {
                queryParams += tagIDs[i];
                // No comma follows the last tag, so {"a","b"} gives "?tags=a,b".
                if(i != tagIDs.length -1) {
                    queryParams += ",";
                }
            }
            url += queryParams;
        }
        return url;
    }
}
