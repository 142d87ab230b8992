/*
 * Wraps a billing client for one-time in-app products, with one instance per activity. initialize
 * must be called first, because every other method uses the client or the listeners it sets.
 * Product details are fetched for the id list and cached by product id, and purchase launches the
 * flow only for a cached id. Store-reported updates and purchases found by queryPurchases both go
 * through handlePurchases, which reports each completed purchase to the PurchaseListener and then
 * consumes it.
 */
package com.evvolia.payment;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentManager implements PurchasesUpdatedListener {
	private static PaymentManager mInstance = null;
	/**
	 * Static and public, so it describes the most recent instance: initialize sets it and destroy
	 * clears it.
	 */
	public static boolean bInitialized = false;

	private final Activity mAct;
	private BillingClient mBillingClient;
	private ProductDetailsResponseListener mDetailsListener;
	private PurchaseListener mPurchaseListener;
	private List<String> mSkuIdList = new ArrayList<String>();
	private final Map<String, ProductDetails> mDetails = new HashMap<String, ProductDetails>();

	private PaymentManager(Activity act) {
		mAct = act;
	}

	public static PaymentManager getInstance(Activity act) {
		// Asking with a different activity replaces the instance and drops its cached details and
		// listeners, so initialize must be called again.
		if (mInstance == null || mInstance.mAct != act)
			mInstance = new PaymentManager(act);
		return mInstance;
	}

	public void initialize(BillingClientStateListener stateListener, ProductDetailsResponseListener detailsListener, PurchaseListener purchaseListener) {
		mDetailsListener = detailsListener;
		mPurchaseListener = purchaseListener;
		// Registers this object as the purchases-updated listener, so the results of launched
		// flows arrive in onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(mAct).setListener(this).enablePendingPurchases().build();
		// Set before the connection result is known; the state listener is what reports whether
		// the connection succeeded.
		bInitialized = true;
		mBillingClient.startConnection(stateListener);
	}

	public void resetmSkuIdList(List<String> skuIdList) {
		// Keeps the caller's list itself; the new ids take effect on the next getSkuDetailsAsync.
		mSkuIdList = skuIdList;
	}

	// 이미 구매한 상품 전달 후 소비
	public void queryPurchases() {
		mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						// A failed query is dropped without calling onFail.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
							handlePurchases(purchases);
					}
				});
	}

	public void getSkuDetailsAsync() {
		List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
		for (String sku : mSkuIdList)
			products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
		mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
				new ProductDetailsResponseListener() {
					@Override
					public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
						if (productDetailsList != null)
							for (ProductDetails details : productDetailsList)
								mDetails.put(details.getProductId(), details);
						// Called even when the query failed or returned null, and passes along the
						// library's own arguments.
						mDetailsListener.onProductDetailsResponse(billingResult, productDetailsList);
					}
				});
	}

	public void purchase(String productId) {
		ProductDetails details = mDetails.get(productId);
		// An id missing from the cache fails at once without opening the store flow. This includes
		// any purchase made before the details have arrived.
		if (details == null) {
			mPurchaseListener.onFail();
			return;
		}
		BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
		mBillingClient.launchBillingFlow(mAct, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A cancelled or failed flow reports one onFail, and so does an OK result with no purchase
		// list.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
			handlePurchases(purchases);
		else
			mPurchaseListener.onFail();
	}

	// 결제 완료된 상품은 게임에 전달하고 소비하여 다시 살 수 있게 한다
	private void handlePurchases(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			// Pending purchases are skipped here and are neither reported nor consumed.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
				continue;
			// The game is told before consumption starts, and the consume result is ignored, so
			// delivery does not depend on it.
			mPurchaseListener.onSuccess(purchase);
			mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
					new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
						}
					});
		}
	}

	public void destroy() {
		mBillingClient.endConnection();
		bInitialized = false;
	}
}
