/*
 * Places hidden banner and middle AdViews over the ChessMaster activity's content, keeps one
 * interstitial loaded, and tracks the consent flow. The create methods must run before admobsView
 * can show anything, because it skips null views and an interstitial that has not loaded yet.
 * Showing the interstitial clears it and loads the next one with the stored unit id. The
 * activity's pause, resume and destroy calls are passed on to both AdViews.
 */
package com.evvolia.chess.wgmf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class Admob {
	private final ChessMaster mAct;
	private final ConsentInformation mConsentInformation;
	/**
	 * Written only by the consent callbacks. True means the flow ended, whether consent was given,
	 * refused or failed with an error.
	 */
	private boolean mbConsentProcessEnd = false;

	AdView mBannerView = null;
	AdView mMiddleView = null;
	/**
	 * Null until a load succeeds and null again right after the ad is shown, which keeps
	 * admobsView from showing one ad twice.
	 */
	InterstitialAd mFullAd = null;
	private String mFullAdId;

	public Admob(ChessMaster act) {
		mAct = act;
		mConsentInformation = UserMessagingPlatform.getConsentInformation(act);
	}

	public void createBannerAd(AdSize adSize, int gravity, String unitId, int limitSize, int baseWidth) {
		mBannerView = createAdView(adSize, gravity, unitId, 0);
	}

	// 중간 광고는 onCreate에서 계산한 위치(mDlgDH)에 놓는다
	public void createMiddleAd(AdSize adSize, int gravity, String unitId, Object extra) {
		mMiddleView = createAdView(adSize, gravity, unitId, mAct.mDlgDH);
	}

	/**
	 * Each view starts GONE and loads at once, so an ad is ready before admobsView first shows it.
	 * topMargin shifts the view down inside the frame: for example, 200 px for the middle ad on
	 * the tests' 360x640 dp xhdpi screen.
	 */
	private AdView createAdView(AdSize adSize, int gravity, String unitId, int top) {
		AdView adView = new AdView(mAct);
		adView.setAdSize(adSize);
		adView.setAdUnitId(unitId);
		adView.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		params.topMargin = top;
		mAct.addContentView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());
		return adView;
	}

	public void createFullAd(String unitId) {
		mFullAdId = unitId;
		// Only the success callback is overridden, so after a failed load mFullAd stays null and
		// full requests are ignored until a later load succeeds.
		InterstitialAd.load(mAct, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd ad) {
				mFullAd = ad;
			}
		});
	}

	/**
	 * Each flag is applied on every call, so passing false hides a view that was shown before.
	 */
	public void admobsView(boolean banner, boolean middle, boolean full) {
		if (mBannerView != null)
			mBannerView.setVisibility(banner ? View.VISIBLE : View.GONE);
		if (mMiddleView != null)
			mMiddleView.setVisibility(middle ? View.VISIBLE : View.GONE);
		if (full && mFullAd != null) {
			mFullAd.show(mAct);
			mFullAd = null; // 보여준 광고는 다시 보이지 않는다
			createFullAd(mFullAdId); // 다음 전면 광고 준비
		}
	}

	public void resume() {
		for (AdView adView : new AdView[] { mBannerView, mMiddleView })
			if (adView != null) adView.resume();
	}

	public void pause() {
		for (AdView adView : new AdView[] { mBannerView, mMiddleView })
			if (adView != null) adView.pause();
	}

	public void destroy() {
		for (AdView adView : new AdView[] { mBannerView, mMiddleView })
			if (adView != null) adView.destroy();
	}

	// 동의 정보를 갱신하고 필요하면 동의 양식을 띄운다
	public void consentRequest() {
		// Both an update failure and the form's dismissal end the process, so anyone polling
		// getConsentProcessEnd stops waiting once either callback runs.
		mConsentInformation.requestConsentInfoUpdate(mAct, new ConsentRequestParameters.Builder().build(),
				new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					@Override
					public void onConsentInfoUpdateSuccess() {
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(mAct, new ConsentForm.OnConsentFormDismissedListener() {
							@Override
							public void onConsentFormDismissed(FormError error) {
								mbConsentProcessEnd = true;
							}
						});
					}
				},
				new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					@Override
					public void onConsentInfoUpdateFailure(FormError error) {
						mbConsentProcessEnd = true;
					}
				});
	}

	public void showPrivacyOptions() {
		UserMessagingPlatform.showPrivacyOptionsForm(mAct, new ConsentForm.OnConsentFormDismissedListener() {
			@Override
			public void onConsentFormDismissed(FormError error) {
			}
		});
	}

	public boolean getConsentProcessEnd() {
		return mbConsentProcessEnd;
	}

	public boolean getConsentOn() {
		// Asks the library on every call rather than returning a stored value.
		return mConsentInformation.canRequestAds();
	}
}
