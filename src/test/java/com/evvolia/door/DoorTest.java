/*
 * Robolectric tests of the door web-service client against a local DoorServer. Each test scripts
 * an answer per method name, calls a WSEvvoliaDoor method, and checks both the parsed reply and
 * the parameters recorded in server.requests. The tests also cover locally stored house ads and
 * charge images, the free-charge screen, and failures when the server is down or the same call is
 * already running.
 */
package com.evvolia.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import com.evvolia.act.ActEvvoliaCharge;

import com.evvolia.door.WSEvvoliaDoor.MX_ADSINFO;
import com.evvolia.door.WSEvvoliaDoor.MX_DOORINFO;
import com.evvolia.door.WSEvvoliaDoor.MX_GIFTLIST;
import com.evvolia.door.WSEvvoliaDoor.MX_RANKLIST;
import com.evvolia.door.WSEvvoliaDoor.MX_RESULT;

import doorserver.DoorServer;

@RunWith(RobolectricTestRunner.class)
public class DoorTest {
	private DoorServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// The server listens on the port of the configured door URL. User info is reset in test
		// mode before each test, so requests carry USERINFO in plain form.
		server = new DoorServer(URI.create(System.getProperty("evvolia.door.url")).getPort());
		WSEvvoliaDoor.EvvoliaSetUserInfo(context, "77", WSEvvoliaDoor.PLATFORM_GOOGLEMARKET, "01012345678", true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Pairs alternating keys and values in insertion order; an odd number of arguments throws on
	 * the missing value.
	 */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/**
	 * Writes a 4x4 transparent PNG to a temporary file and returns its file URI, so image
	 * downloads read a real picture.
	 */
	static String image() throws Exception {
		File file = File.createTempFile("door", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file.toURI().toString();
	}

	/**
	 * Returns the parameters of the latest request, and throws if none has arrived.
	 */
	private Map<String, String> lastRequest() {
		return server.requests.get(server.requests.size() - 1).params();
	}

	@Test
	public void doorInfoFillsItsAnswerAndKeepsTheAd() throws Exception {
		Map<String, Object> ad = map("ID", 3, "ADSKIND", 2, "COMMAND", "chess", "INFO", "play", "IMAGEFILE", image());
		// Each nested map becomes an object in the reply, and VARLIST arrives as alternating names
		// and values joined by '#'.
		server.answer("EvvoliaDoorInfo", p -> map("RET", 1, "NOTIFYID", 5, "NOTIFY", "hello", "GIFT",
				map("GIFTID", 9, "GIFT", "gold", "COMMENT", "hi", "DATEREG", "2026-12-01T10:20:30"), "ADS", ad, "VARLIST", "A#1#B#2"));
		MX_DOORINFO info = WSEvvoliaDoor.EvvoliaDoorInfo(true, false, true, "A,B", 15, 480, 800);
		assertEquals(1, info.RET);
		assertEquals(5, info.NOTIFYID);
		assertEquals("hello", info.NOTIFY);
		assertEquals(9, info.GIFT.GIFTID);
		// The ISO date string is read as local time, to the second.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 10:20:30"), info.GIFT.DATEREG);
		assertEquals(3, info.ADS.ID);
		// "A#1#B#2" is split into the pairs A=1 and B=2.
		assertEquals(Map.of("A", "1", "B", "2"), info.VARLIST);
		// Flags go out as true or false and numbers as decimal strings, and USERINFO joins id,
		// platform and phone with '#'.
		assertEquals(map("USERINFO", "77#5#01012345678", "NOTIFY", "true", "GIFT", "false", "ADS", "true", "VARLIST", "A,B",
				"AGELIMIT", "15", "WIDTH", "480", "HEIGHT", "800", "TESTMODE", "true"), lastRequest());
		MX_ADSINFO local = WSEvvoliaDoor.AdsLoadLocal(context);
		// The ad in the reply is stored locally with its image, and kind 2 prints as Market
		// Search.
		assertEquals("3) kind(Market Search) cmd(chess) info(play)", local.toString());
		assertNotNull(local.IMAGE);

		server.answer("EvvoliaDoorInfo", p -> map("RET", 1, "GIFT", null, "ADS", null));
		assertEquals(1, WSEvvoliaDoor.EvvoliaDoorInfo(true, true, true, "", 15, 480, 800).RET);
		// A reply with no ad clears the stored one.
		assertNull(WSEvvoliaDoor.AdsLoadLocal(context));

		server.answer("EvvoliaDoorInfo", p -> map("RET", 2, "RETSTRING", "unknown game"));
		info = WSEvvoliaDoor.EvvoliaDoorInfo(true, true, true, "", 15, 480, 800);
		assertEquals(2, info.RET);
		// A non-success RET keeps the server's RETSTRING.
		assertEquals("unknown game", info.RETSTRING);
	}

	@Test
	public void userInfoIsEncodedOutsideTestMode() {
		WSEvvoliaDoor.EvvoliaSetUserInfo(context, "77", 5, "010", false);
		server.answer("EvvoliaNotifyGet", p -> map("RET", 3, "RETSTRING", "new notice"));
		MX_RESULT notify = WSEvvoliaDoor.EvvoliaNotifyGet();
		assertEquals(3, notify.RET);
		assertEquals("new notice", notify.RETSTRING);
		// Outside test mode USERINFO is sent encoded, and decoding it with the same key gives back
		// the plain form.
		assertEquals("77#5#010", FileUtil.decodePassword("EvvoliaDoor", lastRequest().get("USERINFO")));
		assertEquals("false", lastRequest().get("TESTMODE"));
	}

	@Test
	public void variablesArePaired() {
		server.answer("EvvoliaVarGet", p -> map("RET", 1, "RETSTRING", "A#1#B#2"));
		// Names go out comma-joined as given, and the reply's pairs are split into a map.
		assertEquals(Map.of("A", "1", "B", "2"), WSEvvoliaDoor.EvvoliaVarGet("A,B").VARLIST);
		assertEquals("A,B", lastRequest().get("VARLIST"));
	}

	@Test
	public void giftsAreListedAndReceived() throws Exception {
		server.answer("EvvoliaGiftGet", p -> map("RET", 1, "COUNT", 2, "GIFT", List.of(
				map("GIFTID", 1, "GIFT", "gold", "COMMENT", "a", "DATEREG", "2026-12-01T10:20:30.250"),
				map("GIFTID", 2, "GIFT", "gem", "COMMENT", "b", "DATEREG", "2026-12-02T00:00:00"))));
		MX_GIFTLIST gifts = WSEvvoliaDoor.EvvoliaGiftGet();
		assertEquals(2, gifts.COUNT);
		assertEquals("<GIFT> id(2) GIFT(gem) COMMENT(b)", gifts.GIFT[1].toString());
		// Milliseconds in the date are kept.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2026-12-01 10:20:30.250"), gifts.GIFT[0].DATEREG);
		server.answer("EvvoliaGiftReceived", p -> map("RET", 1));
		assertEquals(1, WSEvvoliaDoor.EvvoliaGiftReceived(2).RET);
		assertEquals("2", lastRequest().get("GIFTID"));
	}

	@Test
	public void houseAdsAreKeptAndTheirClicksOpenTheStoreAndAreLogged() throws Exception {
		server.answer("EvvoliaAdsGet", p -> map("RET", 1, "COUNT", 2, "ADSLIST", List.of(
				map("ID", 11, "ADSKIND", WSEvvoliaDoor.ADSKIND_ITEM, "COMMAND", "com.evvolia.go", "INFO", "Go", "IMAGEFILE", "file:/none"),
				map("ID", 12, "ADSKIND", WSEvvoliaDoor.ADSKIND_WEB, "COMMAND", "http://example.com", "INFO", "web"))));
		String image = image();
		// Both listed ads are parsed, but neither is kept locally, since the first has an
		// unreadable image file.
		assertEquals(12, WSEvvoliaDoor.EvvoliaAdsGet(15, 480, 800).ADSLIST[1].ID);
		assertNull(WSEvvoliaDoor.AdsLoadLocal(context));
		server.answer("EvvoliaAdsGet", p -> map("RET", 1, "COUNT", 1, "ADSLIST", List.of(
				map("ID", 13, "ADSKIND", WSEvvoliaDoor.ADSKIND_ITEM, "COMMAND", "com.evvolia.go", "INFO", "Go", "IMAGEFILE", image))));
		WSEvvoliaDoor.EvvoliaAdsGet(15, 480, 800);
		MX_ADSINFO ad = WSEvvoliaDoor.AdsLoadLocal(context);
		// A single ad with a readable image is kept.
		assertEquals(13, ad.ID);
		server.answer("EvvoliaAdsClickLog", p -> map("RET", 1));
		Activity activity = Robolectric.setupActivity(Activity.class);
		WSEvvoliaDoor.AdsClicked(activity, ad);
		// Clicking an item ad opens its package's store page, and the click is logged in the
		// background.
		assertEquals("market://details?id=com.evvolia.go", shadowOf(activity).getNextStartedActivity().getDataString());
		// The log request is sent off the test thread, so the test polls for up to five seconds
		// until the third request arrives.
		for (int i = 0; i < 50 && server.requests.size() < 3; i++) Thread.sleep(100);
		assertEquals("EvvoliaAdsClickLog", server.requests.get(2).method());
		assertEquals("13", lastRequest().get("ADSID"));
		ad.ADSKIND = WSEvvoliaDoor.ADSKIND_SEARCH;
		WSEvvoliaDoor.AdsClicked(activity, ad);
		// A search-kind ad opens a store search for its command instead.
		assertEquals("market://search?q=com.evvolia.go", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void itemLogAndRanksPageThroughWhileAPageIsFull() {
		server.answer("EvvoliaItemLog", p -> map("RET", 1));
		server.answer("EvvoliaRankRegister", p -> map("RET", 1, "MYRANK", 2, "TOTAL", 7, "COUNT", 3, "RANKLIST", ranks(1, 3)));
		server.answer("EvvoliaRankNext", p -> p.get("RANKSTART").equals("3")
				? map("RET", 1, "MYRANK", 2, "TOTAL", 7, "COUNT", 3, "RANKLIST", ranks(4, 6))
				: map("RET", 1, "MYRANK", 2, "TOTAL", 7, "COUNT", 1, "RANKLIST", ranks(7, 7)));
		// Test logs items, registers a rank and then asks for further pages. The register reply
		// and the page at RANKSTART 3 each hold three entries, and the page at 6 holds one, so
		// paging stops after two RankNext calls.
		WSEvvoliaDoor.Test(context);
		assertEquals(Arrays.asList("EvvoliaItemLog", "EvvoliaRankRegister", "EvvoliaRankNext", "EvvoliaRankNext"),
				server.requests.stream().map(DoorServer.Request::method).toList());
		assertEquals("6", lastRequest().get("RANKSTART"));
		assertEquals("아이템1,1,아이템2,2,아이템3,3", server.requests.get(0).params().get("GAMEITEMDATA"));
		server.answer("EvvoliaRankRegisterOneDay", p -> map("RET", 1, "MYRANK", 1, "TOTAL", 1, "COUNT", 1, "RANKLIST", ranks(1, 1)));
		MX_RANKLIST day = WSEvvoliaDoor.EvvoliaRankRegisterOneDay(0, 500, 0, 0, 0, "me", 10);
		// toString lists my rank, then each row's order, phone, both scores and string data.
		assertEquals("<<RANKLIST>>\n<MyRank> 1\n<<RANK>>\norder(1) phone(010-1) score1(100) score2(0) strdata(s1)\n", day.toString());
		// Scores go out as decimal strings.
		assertEquals("500", lastRequest().get("SCORE1"));
		server.answer("EvvoliaRankNextOneDay", p -> map("RET", 0, "RETSTRING", "no rank"));
		// RET 0 still passes RETSTRING through.
		assertEquals("no rank", WSEvvoliaDoor.EvvoliaRankNextOneDay(0, 10, 1).RETSTRING);
	}

	/**
	 * Builds rank rows for from..to inclusive, with score1 equal to 100 times the rank.
	 */
	private static List<Object> ranks(int from, int to) {
		List<Object> list = new java.util.ArrayList<Object>();
		for (int i = from; i <= to; i++)
			list.add(map("RANKORDER", i, "PHONENUMBER", "010-" + i, "SCORE1", i * 100, "SCORE2", 0, "STRDATA", "s" + i,
					"REGDATE", "2026-12-01T00:00:00"));
		return list;
	}

	@Test
	public void freeChargeListsClicksInstallsAndPays() throws Exception {
		String image = image();
		server.answer("EvvoliaChargeList", p -> map("RET", 1, "COUNT", 3, "CHARGELIST", List.of(
				map("ID", 21, "ADSKIND", 3, "COMMAND", "com.evvolia.go", "TITLE", "Go", "INFO", "install Go", "POINT", 500,
						"PACKAGE", "com.evvolia.go", "IMAGEFILE", image),
				map("ID", 22, "ADSKIND", 3, "COMMAND", "com.evvolia.old", "TITLE", "Old", "INFO", "i", "POINT", 300,
						"PACKAGE", "com.evvolia.old", "IMAGEFILE", image),
				map("ID", 23, "ADSKIND", 1, "COMMAND", "http://example.com", "TITLE", "Web", "POINT", 100, "IMAGEFILE", image))));
		server.answer("EvvoliaChargeReceiveLog", p -> map("RET", 1));
		ShadowPackageManager packages = shadowOf(context.getPackageManager());
		install(packages, "com.evvolia.old");
		Activity game = Robolectric.setupActivity(Activity.class);
		WSEvvoliaDoor.ChargeActivity(game, 7);
		// ChargeActivity starts the charge screen for result with the given request code.
		ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(7, opened.requestCode);
		ActivityController<ActEvvoliaCharge> screen = Robolectric.buildActivity(ActEvvoliaCharge.class, opened.intent).setup();
		ListView list = screen.get().findViewById(R.id.id_list);
		// The list is filled by a background request, so the test idles the main looper for up to
		// five seconds until two rows appear.
		for (int i = 0; i < 100 && list.getCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The kind 1 web entry is not listed. The first row shows title, info, points and a click
		// prompt, and the second row marks the package installed beforehand.
		assertEquals(Arrays.asList("Go", "install Go", "500원 충전", "<클릭>"), row(list, 0));
		assertEquals("설치된 항목", row(list, 1).get(3));
		assertEquals(2, list.getCount());
		// The entry's image was saved under its id.
		assertNotNull(WSEvvoliaDoor.ChargeLoadImage(21));

		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		// Clicking an entry that is not installed opens its store page and marks the entry as
		// being checked.
		assertEquals("market://details?id=com.evvolia.go", shadowOf(screen.get()).getNextStartedActivity().getDataString());
		assertEquals("확인중", row(list, 0).get(3));
		install(packages, "com.evvolia.go");
		screen.pause().resume();
		// Once the package is installed, resuming the screen marks the entry complete, sets
		// RESULT_OK, and logs the receipt with CHARGEID 21.
		assertEquals("설치 완료", row(list, 0).get(3));
		assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
		for (int i = 0; i < 50 && server.requests.size() < 2; i++) Thread.sleep(100);
		assertEquals("21", lastRequest().get("CHARGEID"));
		// Earned points are handed out once: 500 the first time and 0 after that.
		assertEquals(500, WSEvvoliaDoor.ChargeCheckComplete(context));
		assertEquals(0, WSEvvoliaDoor.ChargeCheckComplete(context));

		Intent launcher = new Intent(Intent.ACTION_MAIN).setPackage("com.evvolia.old").addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.name = "com.evvolia.old.Main";
		packages.addResolveInfoForIntent(launcher, main);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// Clicking an entry whose package is installed launches that package's launcher activity.
		assertEquals("com.evvolia.old.Main", shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list = Robolectric.buildActivity(ActEvvoliaCharge.class).setup().get().findViewById(R.id.id_list);
		// Without a network the screen shows a toast and lists the saved entries, with the first
		// now marked as paid.
		assertEquals("네트워크 연결이 없습니다", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Go", "install Go", "500원 충전", "지급 완료"), row(list, 0));
	}

	@Test
	public void freeChargeOutlivesALeftScreenAndABrokenImageDownload() throws Exception {
		// An empty list answered after 500 ms, so the screen is left while its request is still
		// running.
		server.answer("EvvoliaChargeList", p -> map("RET", 1, "COUNT", 0));
		server.delayMillis = 500;
		ActivityController<ActEvvoliaCharge> screen = Robolectric.buildActivity(ActEvvoliaCharge.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		screen.pause().stop().destroy();
		// Destroying the screen dismisses the loading dialog.
		assertFalse(loading.isShowing());
		// Waits until the request has been made and the running flag clears, then lets the late
		// result reach the main looper after the screen is gone.
		for (int i = 0; i < 50 && (server.requests.isEmpty() || WSEvvoliaDoor.bEvvoliaChargeList); i++) Thread.sleep(100);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		// A one-shot socket server whose chunked reply stops after one chunk, without the closing
		// chunk, so the download breaks mid-body.
		try (ServerSocket brokenOff = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = brokenOff.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n12345\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			// The broken download reports false; a readable image afterwards succeeds and can be
			// loaded.
			assertFalse(WSEvvoliaDoor.ChargeGetImage(31, "http://127.0.0.1:" + brokenOff.getLocalPort() + "/"));
		}
		assertTrue(WSEvvoliaDoor.ChargeGetImage(31, image()));
		assertNotNull(WSEvvoliaDoor.ChargeLoadImage(31));
	}

	/**
	 * Registers an installed package with the package manager.
	 */
	private static void install(ShadowPackageManager packages, String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		packages.installPackage(info);
	}

	/**
	 * Builds the row view at a position and reads its title, info, points and status texts.
	 */
	private static List<String> row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		List<String> texts = new java.util.ArrayList<String>();
		for (int id : new int[] { R.id.id_title, R.id.id_info, R.id.id_point, R.id.id_else })
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		return texts;
	}

	@Test
	public void callsFailWhenTheServiceIsDownOrTheSameCallIsRunning() throws Exception {
		server.stop();
		MX_RESULT down = WSEvvoliaDoor.EvvoliaNotifyGet();
		// With the server stopped, calls return RET -1 with an error message.
		assertEquals(-1, down.RET);
		assertNotNull(down.RETSTRING);
		assertEquals(-1, WSEvvoliaDoor.EvvoliaRankRegister(0, 1, 0, 0, 0, "", 3).RET);

		startServer();
		server.answer("EvvoliaGiftReceived", p -> map("RET", 1));
		// The delay keeps the first call running while the second one is made.
		server.delayMillis = 1000;
		Thread first = new Thread(() -> WSEvvoliaDoor.EvvoliaGiftReceived(1));
		first.start();
		for (int i = 0; i < 50 && server.requests.isEmpty(); i++) Thread.sleep(20);
		MX_RESULT busy = WSEvvoliaDoor.EvvoliaGiftReceived(2);
		// A second call of the same method made while the first is running fails at once with RET
		// -1 and no message. Only the first request reaches the server.
		assertEquals(-1, busy.RET);
		assertNull(busy.RETSTRING);
		first.join();
		assertEquals(1, server.requests.size());
	}
}
