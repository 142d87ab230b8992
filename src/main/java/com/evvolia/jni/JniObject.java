/*
 * Static entry points that open a purchase, a free-charge run or a store page through the shared
 * ChessMaster.mAct activity, plus two native methods that take an int result.
 */
package com.evvolia.jni;

import android.content.Intent;

import com.google.iap.EvvoliaGoogleInApp;
import com.evvolia.chess.wgmf.ChessMaster;
import com.evvolia.constants.Constants;
import com.evvolia.door.callShop;

public class JniObject {
	/**
	 * ringindex selects the charge code, so a value outside GOOGLE_CHARGE_CODE throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void doPurchase(int ringindex) {
		EvvoliaGoogleInApp
				.CallPurchaseActivity(
						ChessMaster.mAct,
						Constants.GOOGLE_CHARGE_CODE[ringindex],
						100);
	}
	
	public static native void donePurchase(int result);
	
	public static void doFreeCharge() {
		ChessMaster.mAct.TapJoyRun(new Runnable() {
			@Override
				public void run() {
			}
		});
	}
	
	public static native void doneFreeCharge(int result);
	
	
	public static void doRecommand(){
		Intent it = callShop.shopSearchGoogle("samplegames");
		// A null intent skips the launch silently.
		if (it != null) {
			// Launch failures are only printed, never thrown to the caller.
			try {
				ChessMaster.mAct.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void doGameCall(String gamecode){
		Intent it = callShop.shopProductGoogle(gamecode);
		// Same null check and swallowed launch errors as doRecommand, but for the given game code.
		if (it != null) {
			try {
				ChessMaster.mAct.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
