/*
 * Static helpers for in-app purchases. CallPurchaseActivity opens actGoogleInApp for a product and
 * expects a result back. PurchaseCall starts a purchase through BillingService and shows a toast
 * when billing is unsupported or the request fails. Stored purchases are drained by
 * PurchaseProcess: it reads one with PurchaseCheck, hands it to the listener and deletes it with
 * PurchaseCheckSuccess. Each database helper is synchronized on the class and opens and closes its
 * own PurchaseDatabase.
 */
package com.google.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.google.iap.act.actGoogleInApp;
import com.google.mobirixiap.R;

public class EvvoliaGoogleInApp {
	static public class PURCHASEINFO {
		public String orderID;
		public String productID;
	}
	
	static public interface PurchaseListener {
		public void	onPurchased(String sProductID, String rOrderID);
	};
	
	/**
	 * The product id travels under "_Key_Product". The outcome reaches the caller's
	 * onActivityResult with nRequestCode. Failures are only printed.
	 */
	static public void CallPurchaseActivity(Activity a, String rProductID, int nRequestCode) {
		try {
			Intent it = new Intent(a, actGoogleInApp.class); 
			it.putExtra("_Key_Product", rProductID);
			a.startActivityForResult(it, nRequestCode);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the first stored row: column 0 is the order id and column 1 the product id. It
	 * returns null when no row exists or on error. The finally block closes the cursor and
	 * database even after the early return.
	 */
	static public synchronized PURCHASEINFO PurchaseCheck(Context context) {
		PurchaseDatabase d = null;
		Cursor c = null;
		try {
			d = new PurchaseDatabase(context);
			c = d.queryAllPurchasedOrders();
			if(c!=null && c.moveToNext()) {
				PURCHASEINFO p = new PURCHASEINFO();
				p.orderID = c.getString(0);
				p.productID = c.getString(1);
				return p;
			}
			return null;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c!=null) c.close();
			if (d!=null) d.close();
		}
		return null;
	}
	
	/**
	 * Deletes by order id. It returns false only when an exception occurs.
	 */
	static public synchronized boolean PurchaseCheckSuccess(Context context, PURCHASEINFO p) {
		PurchaseDatabase d = null;
		try {
			d = new PurchaseDatabase(context);
			d.deletePurchasedOrder(p.orderID);
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (d!=null) d.close();
		}
		return false;
	}
	
	/**
	 * Returns how many purchases reached the listener. The listener runs before the delete, so if
	 * it throws, the loop stops and that purchase stays stored for the next call.
	 */
	static public synchronized int PurchaseProcess(Context context, PurchaseListener pl) {
		int nReturn = 0;
		try {
			// Deliver and remove stored purchases one by one until none are left
			while(true) {
				PURCHASEINFO p = PurchaseCheck(context);
				if (p==null) return nReturn;
				pl.onPurchased(p.productID, p.orderID);
				PurchaseCheckSuccess(context, p);
				nReturn++;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return nReturn;
	}

	/**
	 * Returns the service even when billing is unsupported or the request is refused. It returns
	 * null only after an exception.
	 */
	static public BillingService PurchaseCall(Context context, String pid) {
		BillingService se=null;
		try {
			se = new BillingService();
			se.setContext(context);
			if(!se.checkBillingSupported())	{
				Toast.makeText(context, R.string.str_error_inappurchase, Toast.LENGTH_LONG).show();
			} else if (!se.requestPurchase(pid, "evvolia"))	{
				Toast.makeText(context, R.string.str_error_inapp_id, Toast.LENGTH_LONG).show();
			}
		} catch(Exception e) {
			e.printStackTrace();
			se = null;
		}
		return se;
	}
}
