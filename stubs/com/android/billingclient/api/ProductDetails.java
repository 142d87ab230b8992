// Stand-in for Play Billing's product details: id, type and one-time price.
package com.android.billingclient.api;

public class ProductDetails {
	private final String productId;
	private final String productType;
	private final OneTimePurchaseOfferDetails offer;

	public static class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	ProductDetails(String productId, String productType, String formattedPrice) {
		this.productId = productId;
		this.productType = productType;
		// Always builds an offer; Play Billing returns null here for subscription products.
		this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}
}
