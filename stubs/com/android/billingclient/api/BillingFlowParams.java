// Stand-in for Play Billing's purchase flow parameters (one product).
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
	final ProductDetails productDetails;

	private BillingFlowParams(ProductDetails productDetails) {
		this.productDetails = productDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private ProductDetails productDetails;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			// Keeps only the first entry's product, unlike Play Billing, which keeps the whole
			// list.
			productDetails = list.get(0).productDetails;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(productDetails);
		}
	}

	public static class ProductDetailsParams {
		ProductDetails productDetails;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final ProductDetailsParams params = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails productDetails) {
				params.productDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return params;
			}
		}
	}
}
