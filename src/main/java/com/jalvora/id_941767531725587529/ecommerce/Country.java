package com.jalvora.id_941767531725587529.ecommerce;

public class Country {
    private String country;
    private String countrCode;

    public Country(String country, String countryCode){
        this.country = country;
        this.countrCode = countryCode;
    }

    public String getCountryDisplayName() {
        return country;
    }

    public String getCountryCode() {
        return countrCode;
    }
}
