package com.jalvora.id_941767531725587529.ecommerce;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;

/**
 * The contact and shipping details of the customer, as entered in the checkout and stored by the EcommerceSQLHelper.
 * The id is -1 as long as the customer was not stored.
 */
public class Customer {

    private long id = -1;
    private String name;
    private String surname;
    private String addressOne;
    private String addressTwo;
    private String postalCode;
    private String city;
    private String province;
    private String email;
    private String phoneNumber;
    private Country country;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getAddressOne() {
        return addressOne;
    }

    public void setAddressOne(String addressOne) {
        this.addressOne = addressOne;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Checks the required fields (all but address line two and province) and the e-mail format.
     *
     * @return the keys of the invalid fields ("name", "surname", "addressOne", "postalCode", "city", "email", "phone"),
     * empty if the customer is valid
     */
    public ArrayList<String> validateCustomer() {
        ArrayList<String> invalids = new ArrayList<>();
        if (isBlank(name)) invalids.add("name");
        if (isBlank(surname)) invalids.add("surname");
        if (isBlank(addressOne)) invalids.add("addressOne");
        if (isBlank(postalCode)) invalids.add("postalCode");
        if (isBlank(city)) invalids.add("city");
        if (isBlank(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) invalids.add("email");
        if (isBlank(phoneNumber)) invalids.add("phone");
        return invalids;
    }

    private static boolean isBlank(String value) {
        return TextUtils.isEmpty(value) || value.trim().isEmpty();
    }
}
