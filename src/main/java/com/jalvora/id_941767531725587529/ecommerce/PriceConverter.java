package com.jalvora.id_941767531725587529.ecommerce;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Formats prices, which the e-commerce backend gives in cents, as text for display.
 */
public class PriceConverter {

    /**
     * @param amountInCents the price in cents
     * @param currencyCode  the ISO 4217 code of the currency (e.g. "EUR"), from the e-commerce settings
     * @return the price in the currency format of the default locale, e.g. "€12.50"
     */
    public static String getPriceAsString(long amountInCents, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(BigDecimal.valueOf(amountInCents).movePointLeft(2));
    }
}
