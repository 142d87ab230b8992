/*
 * Robolectric tests that drive ChessMaster through its static do* and ump_* entry points. They
 * check what the activity reports back to the game, as recorded in ShadowChessMaster.received, and
 * the calls recorded on the billing, sign-in, games and consent classes. Each test starts from
 * cleared static records and a new activity. Assertions come after idling the main looper, so work
 * the calls queue there has already run.
 */
package com.evvolia.chess.wgmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.evvolia.constants.Constants;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.ump.UserMessagingPlatform;

import mygame.ShadowChessMaster;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChessMasterTest {
	/**
	 * Product ids in charge-index order, so index i in doPurchase means CODE[i].
	 */
	private static final String[] CODE = Constants.GOOGLE_CHARGE_CODE;
	private ActivityController<ChessMaster> controller;
	private ChessMaster act;

	@Before
	public void reset() {
		// These records are static and outlive a single test, so they are cleared before each test
		// to keep tests independent.
		ShadowChessMaster.received.clear();
		Games.sent.clear();
		GoogleSignIn.account = null;
		BillingClient.prices.clear();
		BillingClient.owned.clear();
		BillingClient.launched = null;
		UserMessagingPlatform.asked.clear();
		UserMessagingPlatform.getConsentInformation(null).canRequestAds = false;
	}

	/**
	 * setup runs the activity through create, start and resume, so its start-up messages are
	 * recorded by the time it returns. Calling it twice builds a second activity.
	 */
	private void start() {
		controller = Robolectric.buildActivity(ChessMaster.class).setup();
		act = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The preferences and key where the activity keeps its comma-separated result counts, as the
	 * assertions on restored values show.
	 */
	private static SharedPreferences record() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("", 0);
	}

	private void putAllPrices() {
		// Gives product i the price "$i.99": $0.99, $1.99 and $2.99 for three ids.
		for (int i = 0; i < CODE.length; i++)
			BillingClient.prices.put(CODE[i], "$" + i + ".99");
	}

	@Test
	@Config(qualifiers = "ko-rKR-w360dp-h640dp-xhdpi")
	public void startHandsTheGameItsSettings() {
		// A saved record whose first two counts, 3 and 1, come back as the win and lose counts at
		// start.
		record().edit().putString("", "3,1,4,0,0,0,0,0,0,0,0,0,0,0").commit();
		start();
		// The Korean locale gives country code 0 and language code 1, and the messages arrive in
		// exactly this order.
		assertEquals(Arrays.asList("doneCountryCode 0", "doneLanguageCode 1", "doneGooPlayWinLose 3 1",
				"doneMiddleAdLoc -200", "doneGooPlayMessage g 0"), ShadowChessMaster.received);
	}

	@Test
	public void pricesReachTheGameOnlyWhenEveryProductHasOne() {
		BillingClient.prices.put(CODE[0], "$0.99");
		start();
		// With only one of three products priced, no price message is sent.
		assertTrue(ShadowChessMaster.received.stream().noneMatch(c -> c.startsWith("setChargePrices")));
		putAllPrices();
		start();
		// Prices are joined with '|' in charge-code order.
		assertTrue(ShadowChessMaster.received.contains("setChargePrices $0.99|$1.99|$2.99"));
	}

	@Test
	public void onlyAPaidPurchaseReachesTheGameAsItsIndex() {
		putAllPrices();
		start();
		ChessMaster.doPurchase(1);
		idle();
		// A launch only shows that the flow started; nothing is delivered until the flow
		// completes.
		assertEquals(CODE[1], BillingClient.launched);
		ChessMaster.doPurchase(2);
		idle();
		// Cancelling the index 2 flow must deliver nothing.
		BillingClient.current.cancel();
		ChessMaster.doPurchase(1);
		idle();
		BillingClient.current.complete();
		// Only the completed purchase reaches the game, as index 1, and the emptied owned list
		// shows it was consumed.
		assertEquals(Collections.singletonList("donePurchase 1"),
				ShadowChessMaster.received.stream().filter(c -> c.startsWith("donePurchase")).toList());
		assertTrue(BillingClient.owned.isEmpty());
	}

	@Test
	public void ownedPurchaseIsDeliveredAtStartAndConsumed() {
		// A purchase owned before start is found by the start-up query, delivered as index 2 and
		// consumed.
		BillingClient.owned.add(new Purchase(CODE[2], "owned"));
		start();
		assertTrue(ShadowChessMaster.received.contains("donePurchase 2"));
		assertTrue(BillingClient.owned.isEmpty());
	}

	@Test
	public void afterDisconnectNothingIsBoughtAndExitReleasesBillingAndAds() {
		putAllPrices();
		start();
		act.init_admob();
		// After the billing connection drops, a purchase request launches no flow, and exit still
		// ends the connection and destroys the banner.
		BillingClient.current.disconnect();
		ChessMaster.doPurchase(0);
		ChessMaster.doExit();
		idle();
		assertNull(BillingClient.launched);
		assertTrue(BillingClient.current.ended);
		assertTrue(act.mAdmob.mBannerView.asked.contains("destroy"));
	}

	@Test
	public void signInAndSignOutTellTheGame() {
		start();
		ShadowChessMaster.received.clear();
		ChessMaster.doGooPlayLogIn();
		idle();
		ShadowActivity.IntentForResult signIn = shadowOf(act).getNextStartedActivityForResult();
		// Sign-in is started for result with request code 10010.
		assertEquals(10010, signIn.requestCode);
		GoogleSignIn.account = new GoogleSignInAccount();
		shadowOf(act).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Collections.singletonList("doneGooPlayMessage g 1"), ShadowChessMaster.received);
		ShadowChessMaster.received.clear();
		ChessMaster.doGooPlayLogOut();
		idle();
		assertNull(GoogleSignIn.account);
		assertEquals("doneGooPlayMessage g 0", ShadowChessMaster.received.get(ShadowChessMaster.received.size() - 1));
	}

	@Test
	public void failedSignInShowsTheErrorAndTellsTheGame() {
		start();
		ShadowChessMaster.received.clear();
		ChessMaster.doGooPlayLogIn();
		idle();
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in shows the status code and its name in a toast and reports signed
		// out.
		assertEquals("4: SIGN_IN_REQUIRED", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList("doneGooPlayMessage g 0"), ShadowChessMaster.received);
	}

	@Test
	public void leaderboardsAndAchievementsOpenOnlyWhenSignedIn() {
		start();
		ChessMaster.doLeaderboards();
		ChessMaster.doAchievement();
		idle();
		// Without an account, neither screen opens.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		GoogleSignIn.account = new GoogleSignInAccount();
		// Pausing and resuming makes the activity check sign-in again, and it then reports signed
		// in.
		controller.pause().resume();
		assertTrue(ShadowChessMaster.received.contains("doneGooPlayMessage g 1"));
		ChessMaster.doLeaderboards();
		idle();
		ShadowActivity.IntentForResult leaderboards = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
		assertEquals(ChessMaster.RC_UNUSED, leaderboards.requestCode);
		ChessMaster.doAchievement();
		idle();
		ShadowActivity.IntentForResult achievements = shadowOf(act).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
		assertEquals(ChessMaster.RC_UNUSED, achievements.requestCode);
	}

	@Test
	public void gameResultIsSavedRestoredAndSentWhenSignedIn() {
		start();
		ChessMaster.doMutiPlayResult(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false);
		idle();
		// A result recorded without sign-in sends nothing to the games service.
		assertTrue(Games.sent.isEmpty());
		GoogleSignIn.account = new GoogleSignInAccount();
		controller.pause().resume();
		ChessMaster.doMutiPlayResult(1, 1, 2, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, false, false, false);
		idle();
		// The signed-in result sends three achievement increments and then the win score, in this
		// order.
		assertEquals(Arrays.asList("increment achievement_vs_100 1", "increment achievement_check_100 2",
				"increment achievement_castling_5 1", "submitScore leaderboard_win 1"), Games.sent);
		// The record keeps both results, so a new activity reports 1 and 1 from its first two
		// counts.
		assertEquals("1,1,2,2,0,0,0,0,0,0,1,0,0,0", record().getString("", ""));
		ShadowChessMaster.received.clear();
		start();
		assertTrue(ShadowChessMaster.received.contains("doneGooPlayWinLose 1 1"));
	}

	@Test
	public void setUserWinLoseKeepsTheLargerOfEachCount() {
		record().edit().putString("", "3,1,4,0,0,0,0,0,0,0,0,0,0,0").commit();
		start();
		ShadowChessMaster.received.clear();
		// Each count becomes the larger of the saved and given values. The pairs 3/2, 1/5, 0/1 and
		// 0/7 give 3, 5, 1 and 7, and the new win and lose counts are reported.
		act.setUserWinLose("2,5,4,1,0,0,0,0,0,0,0,0,0,7");
		assertEquals(Collections.singletonList("doneGooPlayWinLose 3 5"), ShadowChessMaster.received);
		assertEquals("3,5,4,1,0,0,0,0,0,0,0,0,0,7", record().getString("", ""));
		// A list with only three fields is ignored: nothing is reported and the record stays
		// unchanged.
		act.setUserWinLose("9,9,9");
		assertEquals(1, ShadowChessMaster.received.size());
		assertEquals("3,5,4,1,0,0,0,0,0,0,0,0,0,7", record().getString("", ""));
	}

	@Test
	public void storeLinksAndShareOpenThePlayStore() {
		start();
		// doRecommand opens nothing until some activity can resolve the store search intent.
		assertNull(opened(ChessMaster::doRecommand));
		Intent maker = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Evvolia"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "Store";
		shadowOf(act.getPackageManager()).addResolveInfoForIntent(maker, store);
		assertEquals(maker.getData(), opened(ChessMaster::doRecommand).getData());
		assertEquals(maker.getData(), opened(ChessMaster::doHome).getData());
		// With "image,package", the image name is kept and that package's page opens. A bare
		// package also opens its page, and three fields open nothing.
		assertEquals("market://details?id=com.evvolia.go", opened(() -> ChessMaster.doGameCall("go.png,com.evvolia.go")).getDataString());
		assertEquals("go.png", act.mstrImgFile);
		assertEquals("market://details?id=com.evvolia.janggi", opened(() -> ChessMaster.doGameCall("com.evvolia.janggi")).getDataString());
		assertNull(opened(() -> ChessMaster.doGameCall("a,b,c")));
		// Share starts an intent that carries the send intent in EXTRA_INTENT, with ChessMaster as
		// the subject and the app's store page in the text.
		Intent share = opened(ChessMaster::doShare).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ChessMaster", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.evvolia.chess.wgmf"));
	}

	/**
	 * Runs the call, lets queued main-thread work finish, and returns the next started activity,
	 * or null.
	 */
	private Intent opened(Runnable call) {
		call.run();
		idle();
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void adsFollowTheGame() {
		start();
		act.init_admob();
		Admob admob = act.mAdmob;
		assertEquals("YOUR_BANNER_AD_UNIT_ID", admob.mBannerView.getAdUnitId());
		assertEquals("YOUR_MIDDLE_AD_UNIT_ID", admob.mMiddleView.getAdUnitId());
		InterstitialAd full = admob.mFullAd;
		assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", full.getAdUnitId());
		// On this 360x640 dp xhdpi screen the middle ad sits 200 px down.
		assertEquals(200, ((FrameLayout.LayoutParams) admob.mMiddleView.getLayoutParams()).topMargin);
		ChessMaster.doAdView(true);
		idle();
		assertEquals(View.VISIBLE, admob.mBannerView.getVisibility());
		ChessMaster.doMiddleAdView(true);
		idle();
		// Showing the middle ad hides the banner, and hiding the middle ad brings the banner back.
		assertEquals(View.GONE, admob.mBannerView.getVisibility());
		assertEquals(View.VISIBLE, admob.mMiddleView.getVisibility());
		ChessMaster.doMiddleAdView(false);
		idle();
		assertEquals(View.VISIBLE, admob.mBannerView.getVisibility());
		assertEquals(View.GONE, admob.mMiddleView.getVisibility());
		ChessMaster.doAdView(false);
		ChessMaster.doFullAdView(0);
		idle();
		assertEquals(View.GONE, admob.mBannerView.getVisibility());
		assertEquals(1, full.shown);
		controller.pause().resume();
		// The middle view saw its load, followed by the forwarded pause and resume.
		assertEquals(Arrays.asList("load", "pause", "resume"), admob.mMiddleView.asked);
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp-mdpi")
	public void smallScreenShowsNoMiddleAd() {
		start();
		act.init_admob();
		ChessMaster.doAdView(true);
		ChessMaster.doMiddleAdView(true);
		idle();
		assertEquals(View.VISIBLE, act.mAdmob.mBannerView.getVisibility());
		// On a 320x470 dp mdpi screen the middle ad stays hidden while the banner still shows.
		assertEquals(View.GONE, act.mAdmob.mMiddleView.getVisibility());
	}

	@Test
	public void consentCallsGoThroughAdmob() {
		start();
		UserMessagingPlatform.asked.clear();
		assertFalse(ChessMaster.ump_getConsentProcessEnd());
		ChessMaster.ump_consentRequest();
		// Here the process ends during the request call, and consent-on follows canRequestAds.
		assertTrue(ChessMaster.ump_getConsentProcessEnd());
		assertFalse(ChessMaster.ump_getConsentOn());
		UserMessagingPlatform.getConsentInformation(act).canRequestAds = true;
		assertTrue(ChessMaster.ump_getConsentOn());
		ChessMaster.ump_showPrivacyOptions();
		// Each consent call reaches the library once, in call order.
		assertEquals(Arrays.asList("requestConsentInfoUpdate", "loadAndShowConsentFormIfRequired", "showPrivacyOptionsForm"),
				UserMessagingPlatform.asked);
	}

	@Test
	public void powerKeyPausesTheGame() {
		start();
		ShadowChessMaster.received.clear();
		// The power key is consumed, and the game is paused.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER)));
		assertEquals(Collections.singletonList("doneGamePause"), ShadowChessMaster.received);
	}
}
