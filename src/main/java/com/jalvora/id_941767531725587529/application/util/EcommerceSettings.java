/*
 * Maps e-commerce settings JSON onto Java objects through Gson, with @SerializedName giving each
 * snake_case key and unannotated fields matching keys by their own names. Nested objects for
 * checkout fields, payment success, payment failure and VAT become instances of the inner classes.
 * Everything is read through getters, and a key missing from the JSON leaves its field at Java's
 * default of null, 0 or false.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.google.gson.annotations.SerializedName;

public class EcommerceSettings {

	@SerializedName("checkout_fields")
	CheckoutFields checkoutFields;
	@SerializedName("payment_success_text")
	PaymentSuccessStatus paymentSuccess;
	@SerializedName("payment_fail_text")
	PaymentFailureStatus paymentFailure;
	@SerializedName("shipping_countries")
	private String[] shippingCountries;
	/**
	 * This is a long, so a fractional value in the JSON cannot be held here.
	 */
	@SerializedName("shipping_cost")
	private long shippingCost;
	@SerializedName("shipping_time")
	private String shippingTime;
	/**
	 * terms, vat and currency have no annotation, so their JSON keys are the field names
	 * themselves.
	 */
	private String terms;
	private VAT vat;
	private String currency;

	public CheckoutFields getCheckoutFields() {
		return checkoutFields;
	}

	public PaymentSuccessStatus getPaymentSuccess() {
		return paymentSuccess;
	}

	public PaymentFailureStatus getPaymentFailure() {
		return paymentFailure;
	}

	/**
	 * Returns this same array, so a caller's changes to its elements alter these settings.
	 */
	public String[] getShippingCountries() {
		return shippingCountries;
	}

	public String getTerms() {
		return terms;
	}

	public long getShippingCost() {
		return shippingCost;
	}

	public String getShippingTime() {
		return shippingTime;
	}

	public VAT getVat() {
		return vat;
	}

	public String getCurrency() {
		return currency;
	}

	/**
	 * Holds only strings, each read from the key in its annotation or, for unannotated fields such
	 * as city and total, from the field name.
	 */
	public class CheckoutFields {

		@SerializedName("first_name")
		private String firstName;
		@SerializedName("last_name")
		private String lastName;
		@SerializedName("address_one")
		private String addressOne;
		@SerializedName("address_two")
		private String addressTwo;
		@SerializedName("postal_code")
		private String postalCode;
		private String city;
		private String province;
		private String email;
		private String phone;
		/**
		 * A plain string, separate from the top-level VAT object with its numeric rate.
		 */
		private String vat;
		private String total;
		private String shipping;
		private String order;
		@SerializedName("title_cart")
		private String titleCart;
		@SerializedName("title_contact_information")
		private String titleContactInformation;
		@SerializedName("title_order_summary")
		private String titleOrderSummary;
		@SerializedName("button_checkout")
		private String buttonCheckout;
		@SerializedName("button_continue")
		private String buttonContinue;
		@SerializedName("button_pay")
		private String buttonPay;
		@SerializedName("view_terms")
		private String viewTerms;

		public String getTotal() {
			return total;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getAddressOne() {
			return addressOne;
		}

		public String getAddressTwo() {
			return addressTwo;
		}

		public String getPostalCode() {
			return postalCode;
		}

		public String getCity() {
			return city;
		}

		public String getProvince() {
			return province;
		}

		public String getOrder() {
			return order;
		}

		public String getShipping() {
			return shipping;
		}

		public String getEmail() {
			return email;
		}

		public String getPhone() {
			return phone;
		}

		public String getTitleCart() {
			return titleCart;
		}

		public String getTitleContactInformation() {
			return titleContactInformation;
		}

		public String getTitleOrderSummary() {
			return titleOrderSummary;
		}

		public String getVat() {
			return vat;
		}

		public String getButtonCheckout() {
			return buttonCheckout;
		}

		public String getButtonPay() {
			return buttonPay;
		}

		public String getButtonContinue() {
			return buttonContinue;
		}

		public String getViewTerms() {
			return viewTerms;
		}
	}

	public class PaymentSuccessStatus {

		private String title;
		private String content;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * Unlike the success case, only a title is read; any content key in the JSON is ignored.
	 */
	public class PaymentFailureStatus {
		private String title;

		public String getTitle() {
			return title;
		}
	}

	public class VAT {
		/**
		 * rate is an int, so it holds whole numbers only.
		 */
		int rate;
		boolean included;

		public int getRate() {
			return rate;
		}

		public boolean isIncluded() {
			return included;
		}
	}
}
