// Stand-in for the consent SDK's consent information: holds whether ads may be requested (false until a run sets it).
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
	public boolean canRequestAds;

	public interface OnConsentInfoUpdateSuccessListener {
		void onConsentInfoUpdateSuccess();
	}

	public interface OnConsentInfoUpdateFailureListener {
		void onConsentInfoUpdateFailure(FormError error);
	}

	public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
			OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
		UserMessagingPlatform.asked.add("requestConsentInfoUpdate");
		// Always succeeds at once, unlike the asynchronous SDK.
		onSuccess.onConsentInfoUpdateSuccess();
	}

	public boolean canRequestAds() {
		return canRequestAds;
	}
}
