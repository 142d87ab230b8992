// Stand-in for Play Billing's purchase: a paid product with its token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
	private final String productId;
	private final String purchaseToken;

	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	public Purchase(String productId, String purchaseToken) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getPurchaseState() {
		// Always purchased; Play Billing can also report a pending state.
		return PurchaseState.PURCHASED;
	}
}
