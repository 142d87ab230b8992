// Stand-in for Play Billing's product details query.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
	final List<Product> products;

	private QueryProductDetailsParams(List<Product> products) {
		this.products = products;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private List<Product> products;

		public Builder setProductList(List<Product> products) {
			this.products = products;
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(products);
		}
	}

	public static class Product {
		String productId;
		String productType;

		public static Builder newBuilder() {
			return new Builder();
		}

		public static class Builder {
			private final Product product = new Product();

			public Builder setProductId(String productId) {
				product.productId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				product.productType = productType;
				return this;
			}

			public Product build() {
				// No check that id and type were set here; Play Billing's build throws when one is
				// missing.
				return product;
			}
		}
	}
}
