/*
 * Asks the user messaging platform to refresh the activity's consent information. Neither callback
 * does anything, so no result reaches the caller.
 */
package com.evvolia.util;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class GdprManager {
	// 시작할 때 광고 동의 정보를 요청한다
	public void init(Activity act) {
		// Uses default request parameters, the same as Admob.consentRequest.
		UserMessagingPlatform.getConsentInformation(act).requestConsentInfoUpdate(act, new ConsentRequestParameters.Builder().build(),
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError error) {
					}
				});
	}
}
