/*
 * Holds a country's display name and its code; both are set once in the constructor and only read
 * afterwards.
 */
package com.jalvora.id_941767531725587529.ecommerce;

public class Country {
    private String country;
    private String countryCode;

    public Country(String country, String countryCode){
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getCountryDisplayName() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
