// Stand-in for AdMob's interstitial: a blank ad, handed over at once, that counts how often it was shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
	public int shown;
	private final String adUnitId;

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
		callback.onAdLoaded(new InterstitialAd(adUnitId));
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void show(Activity activity) {
		shown++;
	}
}
