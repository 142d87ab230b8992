// Stand-in for Play Billing: a store that answers unpaid. Products with their prices (prices), owned purchases
// (owned) and the outcome of a purchase flow (complete, cancel, disconnect) exist only when a test's own call sets them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
	public static final Map<String, String> prices = new LinkedHashMap<String, String>();
	public static final List<Purchase> owned = new ArrayList<Purchase>();
	/** The product of the purchase flow that is open, or null. */
	public static String launched;
	/** Whether the connection was ended. */
	public boolean ended;
	/** The client the app built last, or null. */
	public static BillingClient current;
	private final PurchasesUpdatedListener listener;
	private BillingClientStateListener stateListener;

	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return current = new BillingClient(listener);
		}
	}

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	/**
	 * Reports setup OK at once, on the calling thread; Play Billing reports it later,
	 * asynchronously.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		this.stateListener = stateListener;
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void endConnection() {
		ended = true;
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
		responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>(owned));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
		List<ProductDetails> details = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product product : params.products)
			if (prices.containsKey(product.productId))
				details.add(new ProductDetails(product.productId, product.productType, prices.get(product.productId)));
		responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
	}

	/**
	 * Shows no purchase screen, unlike Play Billing; the flow stays open until complete or cancel
	 * is called.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		launched = params.productDetails.getProductId();
		return new BillingResult(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
		for (Purchase purchase : new ArrayList<Purchase>(owned))
			if (purchase.getPurchaseToken().equals(params.purchaseToken)) owned.remove(purchase);
		responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
	}

	/** A test's call: the open purchase flow is paid. */
	public void complete() {
		Purchase purchase = new Purchase(launched, "token-" + launched + "-" + owned.size());
		owned.add(purchase);
		launched = null;
		listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
	}

	/** A test's call: the open purchase flow is cancelled. */
	public void cancel() {
		launched = null;
		listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
	}

	/** A test's call: the billing service disconnects. */
	public void disconnect() {
		stateListener.onBillingServiceDisconnected();
	}
}
