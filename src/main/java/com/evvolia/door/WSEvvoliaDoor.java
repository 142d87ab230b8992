/*
 * Wraps calls to a SOAP service over ksoap2 and keeps a small on-disk cache of the current ad and
 * of charge images. EvvoliaSetUserInfo must run first, because it sets the private directory, the
 * platform and the test flag, and builds the USERINFO value that every request sends. Each
 * Evvolia* service method sets its own volatile busy flag and runs the SOAP call on a worker
 * thread. A second timer thread holds the caller for about five seconds at most, and a call made
 * while its flag is still set returns at once. Responses are read into the MX_* holders through
 * the _String/_Int/_Long/_Date helpers, which return defaults on missing values. Ad replies feed
 * _AdsSave/_AdsClear, which AdsLoadLocal later reads back, and charge lists are handed to
 * ChargeDatabase.
 */
package com.evvolia.door;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.evvolia.act.ActEvvoliaCharge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WSEvvoliaDoor {
	/**
	 * Common result holder. RET is the service status, which most methods treat as success only
	 * when it is 1. It is also set locally to -1 for a busy call or an exception. RETSTRING holds
	 * the server's message or the exception text.
	 */
	public static class MX_RESULT {
		public int RET;
		public String RETSTRING;
	}
	/**
	 * VARLIST is filled by EvvoliaVarGet from RETSTRING split into name/value pairs. It stays null
	 * when RETSTRING is null or splits into fewer than two parts.
	 */
	public static class MX_VARLIST extends MX_RESULT {
		public Map<String, String> VARLIST;
	}
	/**
	 * One ad as parsed by _Ads. IMAGEFILE is the URL that _AdsSave downloads, and ADSKIND takes
	 * the ADSKIND_* constants that decide how a click is handled.
	 */
	public static class MX_ADS {
		public long ID;
		public int PLATFORM;
		public int AGELIMIT;
		public int ENABLE;
		public int ADSKIND;
		public String COMMAND;
		public String INFO;
		public int WIDTH;
		public int HEIGHT;
		public String IMAGEFILE;
	}
	/**
	 * Ad rebuilt by AdsLoadLocal from the cached files. The decoded image is already in memory,
	 * and IMAGEFILE holds the local file path instead of a URL.
	 */
	public static class MX_ADSINFO {
		public long ID;
		public int ADSKIND;
		public String COMMAND;
		public String INFO;
		public Bitmap IMAGE;
		public String IMAGEFILE;
		/**
		 * Maps ADSKIND to a label; any value outside the four ADSKIND_* constants prints as
		 * unknown, e.g. ADSKIND 7 gives kind(unknown).
		 */
		public String toString() {
			String kind = "unknown";
			switch (ADSKIND)
			{
			case ADSKIND_WEB:
				kind = "Web";
				break;
			case ADSKIND_SEARCH:
				kind = "Market Search";
				break;
			case ADSKIND_ITEM:
				kind = "Market Item";
				break;
			case ADSKIND_INTENT:
				kind = "Intent View";
				break;
			}
			return ID + ") kind(" + kind + ") cmd(" + COMMAND + ") info(" + INFO + ")";
		}
		/**
		 * Recycles the bitmap when the holder is collected, so a caller that keeps IMAGE after
		 * dropping the holder ends up with a recycled bitmap.
		 */
		@Override
		protected void finalize() throws Throwable {
			if (IMAGE != null) IMAGE.recycle();
			super.finalize();
		}
	}
	/**
	 * COUNT comes from the response; ADSLIST is allocated only when RET is 1 and COUNT > 0 and
	 * stays null otherwise.
	 */
	public static class MX_ADSLIST extends MX_RESULT {
		public int COUNT;
		public MX_ADS[] ADSLIST;
	}
	public static class MX_GIFT {
		public long GIFTID;
		public Date DATEREG;
		public String GIFT;
		public String COMMENT;

		/**
		 * A gift with GIFTID 0 or less, such as one whose GIFTID property was missing and read as
		 * 0 by _Long, prints as an empty string.
		 */
		public String toString() {
			if (GIFTID > 0) return "<GIFT> id(" + GIFTID + ") GIFT(" + GIFT + ") COMMENT(" + COMMENT + ")";
			else return "";
		}
	}
	/**
	 * GIFT is allocated only when RET is 1 and COUNT > 0, with one _Gift result per index of the
	 * response list.
	 */
	public static class MX_GIFTLIST extends MX_RESULT {
		public int COUNT;
		public MX_GIFT[] GIFT; 
	}
	/**
	 * Combined result of EvvoliaDoorInfo; the notify, gift, ad and variable parts are filled only
	 * when RET is 1, and VARLIST only when the VARLIST string held at least one name/value pair.
	 */
	public static class MX_DOORINFO extends MX_RESULT {
		public long NOTIFYID;
		public String NOTIFY;
		public MX_GIFT GIFT;
		public MX_ADS ADS;
		public Map<String, String> VARLIST;
		
		/**
		 * Each part prints only when present: a notify needs NOTIFYID > 0, an ad needs ADS
		 * non-null, and a gift needs GIFTID > 0, so an empty result prints just the header line.
		 */
		public String toString() {
			String ret = "<<DOORINFO>>\n";
			if (NOTIFYID > 0) ret += ""+NOTIFYID+") "+NOTIFY+"\n";
			if (ADS != null) ret += ""+ADS.ID+" Kind: "+ADS.ADSKIND+" "+ADS.COMMAND+"\n";
			if (GIFT != null && GIFT.GIFTID > 0) ret += GIFT.toString()+"\n";
			return ret;
		}
	}
	/**
	 * One ranking row; REGDATE is null when the date is missing or does not parse (see _Date).
	 */
	public static class MX_RANK {
		public long RANKORDER;
		public String PHONENUMBER;
		public long SCORE1;
		public long SCORE2;
		public int DATA1;
		public int DATA2;
		public String STRDATA;
		public Date REGDATE;

		public String toString() {
			String ret = "<<RANK>>\n";
			ret += "order(" + RANKORDER + ")";
			ret += " phone(" + PHONENUMBER + ")";
			ret += " score1(" + SCORE1 + ")";
			ret += " score2(" + SCORE2 + ")";
			ret += " strdata(" + STRDATA + ")";
			return ret;
		}
	}
	/**
	 * Declares its own RET and RETSTRING rather than extending MX_RESULT, so it cannot be passed
	 * where an MX_RESULT is expected.
	 */
	public static class MX_RANKLIST {
		public int RET;
		public String RETSTRING;
		public long MYRANK; //나의 순위
		public long TOTAL;  //전체 등록수
		public int COUNT;
		public MX_RANK[] RANKLIST;
		
		/**
		 * Loops to COUNT, not RANKLIST.length, and relies on RANKLIST being allocated whenever
		 * COUNT > 0, as _RankList does.
		 */
		public String toString() {
			String ret = "<<RANKLIST>>\n";
			ret += "<MyRank> "+MYRANK+"\n";
			for (int i = 0; i < COUNT; i++) {
				ret += RANKLIST[i].toString() + "\n";
			}
			return ret;
		}
	}
	/**
	 * One charge item from _Charge; IMAGEFILE is the URL that ChargeGetImage downloads into the
	 * file named by ChargeImageFilename(ID).
	 */
	public static class MX_CHARGE {
		public long ID;
		public int PLATFORM;
		public int AGELIMIT;
		public int ENABLE;
		public int ADSKIND;
		public String COMMAND;
		public String TITLE;
		public String INFO;
		public int POINT;
		public String PACKAGE;
		public String IMAGEFILE;
	}
	public static class MX_CHARGELIST extends MX_RESULT {
		public int COUNT;
		public MX_CHARGE[] CHARGELIST;
	}
	
	/**
	 * XML namespace given to every request object and used as the prefix of every SOAP action.
	 */
	protected static final String NAMESPACE = "http://soap.sample.example/";
	/**
	 * Operation names sent as the request element; each has a matching SOAP action below and its
	 * own busy flag.
	 */
	protected static final String METHOD_DOOR  = "EvvoliaDoorInfo",
		METHOD_NOTIFYGET = "EvvoliaNotifyGet",
		METHOD_VARGET = "EvvoliaVarGet",
		METHOD_GIFTGET = "EvvoliaGiftGet",
		METHOD_GIFTRECEIVED = "EvvoliaGiftReceived",
		METHOD_ADSGET = "EvvoliaAdsGet",
		METHOD_ADSCLICKLOG = "EvvoliaAdsClickLog",
		METHOD_ITEMLOG = "EvvoliaItemLog",
		METHOD_RANKREGISTER = "EvvoliaRankRegister",
		METHOD_RANKNEXT = "EvvoliaRankNext",
		METHOD_RANKREGISTERONEDAY = "EvvoliaRankRegisterOneDay",
		METHOD_RANKNEXTONEDAY = "EvvoliaRankNextOneDay",
		METHOD_CHARGELIST = "EvvoliaChargeList",
		METHOD_CHARGECLICKLOG = "EvvoliaChargeReceiveLog";
	/**
	 * Each action is NAMESPACE followed directly by its method name with no separator added, e.g.
	 * NAMESPACE + EvvoliaDoorInfo.
	 */
	protected static final String SOAP_ACTION_DOOR  = NAMESPACE + METHOD_DOOR,
		SOAP_ACTION_NOTIFYGET = NAMESPACE + METHOD_NOTIFYGET,
		SOAP_ACTION_VARGET = NAMESPACE + METHOD_VARGET,
		SOAP_ACTION_GIFTGET = NAMESPACE + METHOD_GIFTGET,
		SOAP_ACTION_GIFTRECEIVED = NAMESPACE + METHOD_GIFTRECEIVED,
		SOAP_ACTION_ADSGET = NAMESPACE + METHOD_ADSGET,
		SOAP_ACTION_ADSCLICKLOG = NAMESPACE + METHOD_ADSCLICKLOG,
		SOAP_ACTION_ITEMLOG = NAMESPACE + METHOD_ITEMLOG,
		SOAP_ACTION_RANKREGISTER = NAMESPACE + METHOD_RANKREGISTER,
		SOAP_ACTION_RANKNEXT = NAMESPACE + METHOD_RANKNEXT,
		SOAP_ACTION_RANKREGISTERONEDAY = NAMESPACE + METHOD_RANKREGISTERONEDAY,
		SOAP_ACTION_RANKNEXTONEDAY = NAMESPACE + METHOD_RANKNEXTONEDAY,
		SOAP_ACTION_CHARGELIST = NAMESPACE + METHOD_CHARGELIST,
		SOAP_ACTION_CHARGECLICKLOG = NAMESPACE + METHOD_CHARGECLICKLOG;

	/**
	 * Endpoint for every HttpTransportSE. The system property evvolia.door.url overrides the value
	 * FileUtil.decodePassword returns. It is read once when the class loads, so setting the
	 * property later has no effect.
	 */
	private static String END_POINT_URL = System.getProperty("evvolia.door.url", FileUtil.decodePassword("", ""));
	/**
	 * Shared by all _Date calls; SimpleDateFormat keeps parse state in the instance, which is why
	 * _Date locks on it.
	 */
	private static final SimpleDateFormat iso8601fmt;
	static {
		// The pattern has no zone field, so times parse in the device's default time zone, and it
		// needs a three-digit fraction after the seconds.
		iso8601fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	}

	/**
	 * Busy flags, one per service method. Each is set on the caller's thread before the worker
	 * starts and cleared in the worker's finally block. They are volatile because the caller and
	 * the timer thread read them while the worker writes them.
	 */
	protected static volatile boolean bEvvoliaDoorInfo = false;
	protected static volatile boolean bEvvoliaNotifyGet = false;
	protected static volatile boolean bEvvoliaVarGet = false;
	protected static volatile boolean bEvvoliaGiftGet = false;
	protected static volatile boolean bEvvoliaGiftReceived = false;
	protected static volatile boolean bEvvoliaAdsGet = false;
	protected static volatile boolean bEvvoliaAdsClickLog = false;
	protected static volatile boolean bEvvoliaItemLog = false;
	protected static volatile boolean bEvvoliaRankRegister = false;
	/**
	 * Hand-off slot for the rank worker: the worker stores its parsed list here, and the caller
	 * adopts it only when the flag has already cleared after the wait.
	 */
	protected static MX_RANKLIST EvvoliaRankRegisterList = null;
	protected static volatile boolean bEvvoliaRankNext = false;
	protected static MX_RANKLIST EvvoliaRankNextList = null;
	protected static volatile boolean bEvvoliaRankRegisterOneDay = false;
	protected static MX_RANKLIST EvvoliaRankRegisterOneDayList = null;
	protected static volatile boolean bEvvoliaRankNextOneDay = false;
	protected static MX_RANKLIST EvvoliaRankNextOneDayList = null;
	protected static volatile boolean bEvvoliaChargeList = false;
	protected static volatile boolean bEvvoliaChargeReceiveLog = false;
	/**
	 * The timer thread polls every 200 ms and gives up after TIME_CNT polls, i.e. 25 × 200 = 5000
	 * ms. TIME_WAIT (7000 ms) bounds the caller's join, so the timer normally ends first and the
	 * caller blocks about 5 s at most.
	 */
	public static final int TIME_CNT = 25;
	public static final int TIME_WAIT = 7000;
	
	private static final String msLogTag = "EvvoliaDoor";
	/**
	 * Set by EvvoliaSetUserInfo; selects the callShop method for search and item clicks, and stays
	 * 0, which matches no platform, until then.
	 */
	private static int msPLATFORM = 0;
	/**
	 * Value sent as USERINFO in every request; null until EvvoliaSetUserInfo runs.
	 */
	private static String msUSERINFO;
	private static boolean msTESTMODE = false;
	private static final String msAdsDir = "evvolia_ads"; //광고 정보/이미지 디렉토리명 
	/**
	 * File names inside msDir: the current-ad file holds the active ad ID, ad image names are the
	 * image prefix plus an ID, and the ad text file is named by the bare ID.
	 */
	private static final String msAdsCurrentFile = "_ads_current_";
	private static final String msAdsInfoFile = "";
	private static final String msAdsImageFile = "_ads_image_";
	private static final String msChargeImageFile = "_charge_image_";
	/**
	 * Private app directory from Context.getDir, set by EvvoliaSetUserInfo, so that call must come
	 * before any image or ad caching.
	 */
	private static File msDir = null;
	
	/**
	 * WEB and INTENT both open COMMAND as a URI with ACTION_VIEW, while SEARCH and ITEM are routed
	 * through callShop by platform.
	 */
	public static final int ADSKIND_WEB = 1; //URL
	public static final int ADSKIND_SEARCH = 2;
	public static final int ADSKIND_ITEM = 3;
	public static final int ADSKIND_INTENT = 4; //Intent
	/**
	 * Platform codes matched against msPLATFORM; any other value leaves search and item clicks
	 * without an intent, so nothing is started.
	 */
	public static final int PLATFORM_TSTORE  = 1;
	public static final int PLATFORM_OLLEH   = 3; 
	public static final int PLATFORM_OZSTORE = 4;
	public static final int PLATFORM_GOOGLEMARKET = 5; 
	
	/**
	 * Sample sequence. It sets test-mode user info and logs items, then registers a score asking
	 * for 3 rows. It pages on with EvvoliaRankNext from the third row's RANKORDER while each page
	 * comes back full, and the loop ends on a short page or a null result.
	 */
	public static void Test(Context context) {
		EvvoliaSetUserInfo(context, "1", 1, "", true);
		MX_RESULT ret = EvvoliaItemLog("아이템1,1,아이템2,2,아이템3,3");
		if (ret.RET != 1) {
			//NO REGISTER!
			Log.e(msLogTag, ret.RETSTRING);
		}
		
		// Asking for 3 rows and then checking COUNT == 3 is how the loop tells a full page from
		// the last one; RANKLIST[2] is the last row of a full page.
		MX_RANKLIST ranks = EvvoliaRankRegister(0, 4, 0, 0, 0, "", 3);
		if (ranks != null) {
			Log.i(msLogTag, ranks.toString());
			while (ranks != null && ranks.COUNT == 3) {
				ranks = EvvoliaRankNext(0, 3, ranks.RANKLIST[2].RANKORDER);
				Log.i(msLogTag, ranks.toString());
			}
		}
	}
	
	/**
	 * Fixes the cache directory, platform and test flag, and copies the last two into
	 * ChargeDatabase. It then builds USERINFO as GAMEID#PLATFORM#PHONE, e.g. game 7, platform 5
	 * and phone 123 give 7#5#123.
	 */
	public static final void EvvoliaSetUserInfo(Context context, String GAMEID, int PLATFORM, String PHONE, boolean TESTMODE) {
		msDir = context.getDir(msAdsDir, Context.MODE_PRIVATE);
		msTESTMODE = TESTMODE;
		msPLATFORM = PLATFORM;

		String strInfo = GAMEID + "#" + PLATFORM + "#" + PHONE + "";
		ChargeDatabase.msTestMode = TESTMODE;
		ChargeDatabase.msPlatform = PLATFORM;
		
		//암호화 한다.
		if (!TESTMODE) {
			// Outside test mode each byte is XORed with the key byte at the same index modulo the
			// key length of 11, so byte 12 uses key byte 1. The result is Base64-encoded, while
			// test mode sends the plain string.
			byte[] strPass = "EvvoliaDoor".getBytes();
			byte[] strData = strInfo.getBytes();
			for (int i = 0; i < strData.length; i++) strData[i] ^= strPass[i % strPass.length];
			msUSERINFO = Base64.encode(strData);
		} else {
			msUSERINFO = strInfo; //TEST!!!
		}
	}

	/**
	 * Returns without a request when FileUtil reports no network. Otherwise it fetches the charge
	 * list, blocking up to about 5 s, and runs runRefresh only when RET is 1. Any exception,
	 * including one thrown by runRefresh, is printed and swallowed.
	 */
	public static final void ChargeRefresh(Context context, int AgeLimit, Runnable runRefresh) { //결재 항목 갱신
		try {
			if (!FileUtil.isNetworkConnected(context)) return;
			if (EvvoliaChargeList(context, AgeLimit).RET == 1 && runRefresh != null)
				runRefresh.run();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Local file name of a charge image, built from a fixed prefix and the charge ID;
	 * ChargeLoadImage and ChargeGetImage both use it, so they find the same file.
	 */
	public static final String ChargeImageFilename(long id) {
		return msChargeImageFile + id + (msTESTMODE ? "" : "");
	}

	/**
	 * Reads only the local cache and never downloads. It returns null when the file is absent,
	 * when BitmapFactory cannot decode it, or when reading throws.
	 */
	public static final Bitmap ChargeLoadImage(long id) { //이미지 로딩/반환
		try {
			String strfile = WSEvvoliaDoor.ChargeImageFilename(id);
			File fimage = new File(msDir, strfile);
			if (fimage.exists()) {
				InputStream in = new FileInputStream(fimage);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Downloads only when the file is not yet cached. It returns true after a completed download
	 * and false when the file already exists or the download threw. In the failing case _Download
	 * has already removed the partial file.
	 */
	public static final boolean ChargeGetImage(long id, String filename) { //이미지 다운로드 받기
		try {
			String strfile = WSEvvoliaDoor.ChargeImageFilename(id);
			File fimage = new File(msDir, strfile);
			if (!fimage.exists()) {
				_Download(filename, fimage);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Streams the URL into fimage in 1024-byte chunks. On any failure the partial file is deleted
	 * before rethrowing, because callers treat an existing file as a complete entry and would not
	 * download it again.
	 */
	private static final void _Download(String url, File fimage) throws Exception { //로고 다운 및 보관
		final int nBufferLen = 1024;
		// try-with-resources closes both streams before the catch block runs, so the delete acts
		// on a closed file.
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(fimage)) {
			byte[] buffer = new byte[nBufferLen];
			int nRead;
			while ((nRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, nRead);
			}
			out.flush();
		} catch (Exception ex) {
			fimage.delete(); //받다 만 이미지는 다음에 다시 받는다
			throw ex;
		}
	}

	/**
	 * Opens ActEvvoliaCharge for a result with the caller's request code; a failure to start is
	 * printed and ignored.
	 */
	public static final void ChargeActivity(Activity context, int request) { //실행
		try {
			Intent it = new Intent(context, ActEvvoliaCharge.class);
			context.startActivityForResult(it, request);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Delegates to ChargeDatabase and returns its value unchanged.
	 */
	public static final int ChargeCheckComplete(Context context) {
		return ChargeDatabase.ChargeCheckCompleted(context);
	}
	
	/**
	 * <pre>
	 * 광고 클릭시 처리
	 * WSEvvoliaDoor.ChargeClicked(context, ads.ID, ads.ADSKIND, ads.COMMAND);  
	 * </pre>
	 * @param long id - MX_CHARGE.ID
	 * @param int kind - MX_CHARGE.ADSKIND
	 * @param String command - MX_CHARGE.COMMAND
	 */
	public static final void ChargeClicked(Context context, long id, int kind, String command) {
		// Kinds outside the four constants return without doing anything. For SEARCH and ITEM an
		// msPLATFORM that matches no case leaves the intent null.
		Intent it = null;
		switch (kind) {
		case ADSKIND_WEB:
		case ADSKIND_INTENT:
			// WEB and INTENT share this path, so COMMAND is parsed as a URI for both.
			it = new Intent(Intent.ACTION_VIEW, Uri.parse(command));
			break;
		case ADSKIND_SEARCH:
			switch (msPLATFORM) { //Application
			case PLATFORM_TSTORE: it = callShop.shopSearchSK(command); break;
			case PLATFORM_OLLEH: it = callShop.shopSearchKT(command); break;
			case PLATFORM_OZSTORE: it = callShop.shopSearchLG(context, command); break;
			case PLATFORM_GOOGLEMARKET: it = callShop.shopSearchGoogle(command); break;
			}
			break;
		case ADSKIND_ITEM:
			switch (msPLATFORM) { //Product
			case PLATFORM_TSTORE: it = callShop.shopProductSK(command); break;
			case PLATFORM_OLLEH: it = callShop.shopProductKT(command); break;
			case PLATFORM_OZSTORE: it = callShop.shopProductLG(context, command); break;
			case PLATFORM_GOOGLEMARKET: it = callShop.shopProductGoogle(command); break;
			}
			break;
		default:
			return;
		}
		// Only a non-null intent is started, and any start failure is printed and ignored. Unlike
		// AdsClicked, no click log is sent here.
		if (it != null) {
			try {
				context.startActivity(it);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Deleting only the current-ad pointer is enough to make AdsLoadLocal return null; the image
	 * and text files stay on disk.
	 */
	private static final void _AdsClear() { //광고 지우기
		try {
			File fcur = new File(msDir, msAdsCurrentFile);
			fcur.delete();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Writes three files for the ad: the image, downloaded once per ID, then the text record
	 * KIND#COMMAND#INFO#, and last the pointer ID#. Because the pointer is written last,
	 * AdsLoadLocal only follows it once the text record has been written.
	 */
	private static final void _AdsSave(MX_ADS ads) { //광고 정보 및 이미지 저장
		if (ads == null) return;

		try {
			String strfile;
			//이미지 저장
			strfile = msAdsImageFile + ads.ID + (msTESTMODE ? "" : "");
			File fimage = new File(msDir, strfile);
			if (!fimage.exists()) {
				// A failed image download is caught here so the text and pointer are still
				// written; AdsLoadLocal then returns null for this ad until a later save downloads
				// the image.
				try {
					_Download(ads.IMAGEFILE, fimage);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			//텍스트 저장
			strfile = "" + ads.ID;
			File fdata = new File(msDir, strfile);
			// Fields are joined with #, so a # inside COMMAND or INFO shifts them on reading. For
			// example, kind 1, command a#b and info c give 1#a#b#c#, which reads back as command a
			// and info b.
			String strData = ads.ADSKIND + "#" + ads.COMMAND + "#" + ads.INFO + "#";
			OutputStream out = new FileOutputStream(fdata, false);
			out.write(strData.getBytes());
			out.close();
			//현재 광고 파일에 ID 쓰기
			strfile = msAdsCurrentFile;
			File fcur = new File(msDir, strfile);
			strData = ads.ID + "#";
			out = new FileOutputStream(fcur, false);
			out.write(strData.getBytes());
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * <pre>
	 * 광고 클릭시 처리
	 * WSEvvoliaDoor.AdsClicked(context, ads); 
	 * </pre>
	 * @param MX_ADSINFO ads
	 */
	public static final void AdsClicked(Context context, final MX_ADSINFO ads) {
		// Same intent choice as ChargeClicked, driven by the ad holder, which must be non-null
		// because ADSKIND is read before any check.
		Intent it = null;
		switch (ads.ADSKIND) {
		case ADSKIND_WEB:
		case ADSKIND_INTENT:
			it = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.COMMAND));
			break;
		case ADSKIND_SEARCH:
			switch (msPLATFORM) { //Application
			case PLATFORM_TSTORE: it = callShop.shopSearchSK(ads.COMMAND); break;
			case PLATFORM_OLLEH: it = callShop.shopSearchKT(ads.COMMAND); break;
			case PLATFORM_OZSTORE: it = callShop.shopSearchLG(context, ads.COMMAND); break;
			case PLATFORM_GOOGLEMARKET: it = callShop.shopSearchGoogle(ads.COMMAND); break;
			}
			break;
		case ADSKIND_ITEM:
			switch (msPLATFORM) { //Product
			case PLATFORM_TSTORE: it = callShop.shopProductSK(ads.COMMAND); break;
			case PLATFORM_OLLEH: it = callShop.shopProductKT(ads.COMMAND); break;
			case PLATFORM_OZSTORE: it = callShop.shopProductLG(context, ads.COMMAND); break;
			case PLATFORM_GOOGLEMARKET: it = callShop.shopProductGoogle(ads.COMMAND); break;
			}
			break;
		default:
			return;
		}
		if (it != null) {
			try {
				context.startActivity(it);
				// The click log runs on its own thread because EvvoliaAdsClickLog blocks its
				// caller for up to about 5 s. It is sent only after startActivity returned without
				// throwing.
				new Thread(new Runnable() {
					@Override
					public void run() {
						EvvoliaAdsClickLog(ads.ID);
					}
				}).start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the current ad from the files _AdsSave wrote, and returns null if any step fails.
	 * That covers no pointer file, an ID of 0 or less, no image file, an image that does not
	 * decode, no text file, or fewer than three fields. Parse and I/O errors are printed and also
	 * yield null.
	 */
	public static final MX_ADSINFO AdsLoadLocal(Context context) { //현재 광고를 반환, 없으면 null
		Bitmap bmpImage = null;
		MX_ADSINFO ads = null;
		try {
			// Uses context.getDir rather than msDir, so the directory is found even before
			// EvvoliaSetUserInfo has run.
			File fdir = context.getDir(msAdsDir, Context.MODE_PRIVATE);
			String strfile;
			byte[] buffer;
			int nRead;
			//현재 광고 파일로부터 ID 읽기
			strfile = msAdsCurrentFile;
			File fcur = new File(fdir, strfile);
			if (!fcur.exists()) return ads;
			InputStream in = new FileInputStream(fcur);
			// The buffer is sized from the file length and filled with a single read; the pointer
			// file holds only ID#.
			buffer = new byte[(int) fcur.length()];
			nRead = in.read(buffer);
			in.close();
			String strData = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(buffer, 0, buffer.length)).toString();
			// A pointer of 42# splits into [42] and gives ID 42; a non-numeric first field throws
			// and ends in the catch with null.
			String[] strlist = strData.split("#");
			if (strlist.length < 1) return ads;
			long id = Long.parseLong(strlist[0]);
			if (id <= 0) return ads;
			//이미지 읽기
			strfile = msAdsImageFile + id + (msTESTMODE ? "" : "");
			File fimage = new File(fdir, strfile);
			String strimagefile = fimage.getAbsolutePath();
			if (!fimage.exists()) return ads;
			//Bitmap 파일로 읽기
			in = new FileInputStream(fimage);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			if (bmp == null) return ads;
			// Copies to ARGB_8888 and recycles the decoded original, so only the copy stays in
			// memory.
			bmpImage = bmp.copy(Bitmap.Config.ARGB_8888, false);
			bmp.recycle(); bmp = null; //메모리 아낌
			//텍스트 읽기
			strfile = "" + id;
			File fdata = new File(fdir, strfile);
			if (!fdata.exists()) return ads;
			in = new FileInputStream(fdata);
			buffer = new byte[(int) fdata.length()];
			nRead = in.read(buffer);
			in.close();
			strData = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(buffer, 0, buffer.length)).toString();
			// A record 3#app.id#Sale# gives kind 3, command app.id and info Sale. Trailing empty
			// fields are dropped by split, so 1#cmd## yields two parts and the method returns
			// null.
			strlist = strData.split("#");
			if (strlist.length < 3) return ads;
			int adskind = Integer.parseInt(strlist[0]);
			String command = strlist[1];
			String info = strlist[2];
			
			// The holder is created only after every field parsed, so a failed read never returns
			// a half-filled ad.
			ads = new MX_ADSINFO();
			ads.IMAGEFILE = strimagefile;
			ads.IMAGE = bmpImage; 
			ads.ID = id;
			ads.ADSKIND = adskind;
			ads.COMMAND = command;
			ads.INFO = info;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ads;
	}

	/**
	 * Returns null when the property value is null or when getProperty throws, since any exception
	 * is swallowed.
	 */
	private static final String _String(SoapObject o, String PROPERTY) {
		try {
			Object p = o.getProperty(PROPERTY);
			if (p != null) return p.toString();
		} catch (Exception ex) {
		}
		return null;
	}
	/**
	 * Returns 0 for a missing, null or non-numeric property, so callers cannot tell a real 0 from
	 * a missing value; e.g. an absent RET reads as 0.
	 */
	private static final int _Int(SoapObject o, String PROPERTY) {
		try {
			Object p = o.getProperty(PROPERTY);
			if (p != null) return Integer.parseInt(p.toString());
		} catch (Exception ex) {
		}
		return 0;
	}
	/**
	 * Same defaults as _Int for 64-bit values; an ID that comes back as 0 fails the > 0 checks
	 * used for ads and gifts.
	 */
	private static final long _Long(SoapObject o, String PROPERTY) {
		try {
			Object p = o.getProperty(PROPERTY);
			if (p != null) return Long.parseLong(p.toString());
		} catch (Exception ex) {
		}
		return 0;
	}
	/**
	 * Returns null for a missing value or any parse error rather than throwing.
	 */
	private static final Date _Date(SoapObject o, String PROPERTY) {
		try {
			Object p = o.getProperty(PROPERTY);
			if (p != null) {
				String date = p.toString();
				// A value without a fractional part gets .000 appended to match the pattern's
				// .SSS. A value starting with 000 is left unchanged, parses only if it already has
				// a fraction, and otherwise yields null.
				if (!date.startsWith("000") && date.contains(".") == false)
					date += ".000";
				// Locked because iso8601fmt is shared across worker threads of service calls that
				// may run at the same time.
				synchronized (iso8601fmt) { return iso8601fmt.parse(date); }
			}
		} catch (Exception ex) {
		}
		return null;
	}
	/**
	 * A null node gives null. Each field is read by name, and missing properties take the helpers'
	 * defaults.
	 */
	private static final MX_ADS _Ads(SoapObject o) {
		MX_ADS ads = null;
		if (o != null) {
			ads = new MX_ADS();
			ads.ID = _Long(o, "ID");
			ads.PLATFORM = _Int(o, "PLATFORM");
			ads.AGELIMIT = _Int(o, "AGELIMIT");
			ads.ENABLE = _Int(o, "ENABLE");
			ads.ADSKIND = _Int(o, "ADSKIND");
			ads.COMMAND = _String(o, "COMMAND");
			ads.INFO = _String(o, "INFO");
			ads.WIDTH = _Int(o, "WIDTH");
			ads.HEIGHT = _Int(o, "HEIGHT");
			ads.IMAGEFILE = _String(o, "IMAGEFILE");
		}
		return ads;
	}
	private static final MX_CHARGE _Charge(SoapObject o) {
		MX_CHARGE charge = null;
		if (o != null) {
			charge = new MX_CHARGE();
			charge.ID = _Long(o, "ID");
			charge.PLATFORM = _Int(o, "PLATFORM");
			charge.AGELIMIT = _Int(o, "AGELIMIT");
			charge.ENABLE = _Int(o, "ENABLE");
			charge.ADSKIND = _Int(o, "ADSKIND");
			charge.COMMAND = _String(o, "COMMAND");
			charge.TITLE = _String(o, "TITLE");
			charge.INFO = _String(o, "INFO");
			charge.POINT = _Int(o, "POINT");
			charge.PACKAGE = _String(o, "PACKAGE");
			charge.IMAGEFILE = _String(o, "IMAGEFILE");
		}
		return charge;
	}
	private static final MX_GIFT _Gift(SoapObject o) {
		MX_GIFT gift = null;
		if (o != null) {
			gift = new MX_GIFT();
			gift.GIFTID = _Long(o, "GIFTID");
			gift.GIFT = _String(o, "GIFT");
			gift.COMMENT = _String(o, "COMMENT");
			gift.DATEREG = _Date(o, "DATEREG");
		}
		return gift;
	}
	private static final MX_RANK _Rank(SoapObject o) {
		MX_RANK rank = null;
		if (o != null) {
			rank = new MX_RANK();
			rank.RANKORDER = _Long(o, "RANKORDER");
			rank.PHONENUMBER = _String(o, "PHONENUMBER");
			rank.SCORE1 = _Long(o, "SCORE1");
			rank.SCORE2 = _Long(o, "SCORE2");
			rank.DATA1 = _Int(o, "DATA1");
			rank.DATA2 = _Int(o, "DATA2");
			rank.STRDATA = _String(o, "STRDATA");
			rank.REGDATE = _Date(o, "REGDATE");
		} 
		return rank;
	}
	/**
	 * A null node gives null. A RET other than 1 fills only RETSTRING. On success, COUNT decides
	 * how many rows are read from RANKLIST by index, so the list must hold at least COUNT
	 * children.
	 */
	private static final MX_RANKLIST _RankList(SoapObject o) {
		MX_RANKLIST ranklist = null;
		if (o != null) {
			ranklist = new MX_RANKLIST();
			ranklist.RET = _Int(o, "RET");
			if (ranklist.RET != 1) ranklist.RETSTRING = WSEvvoliaDoor._String(o, "RETSTRING");
			else {
				ranklist.MYRANK = _Long(o, "MYRANK");
				ranklist.TOTAL = _Long(o, "TOTAL");
				ranklist.COUNT = _Int(o, "COUNT");
				if (ranklist.COUNT > 0) {
					ranklist.RANKLIST = new MX_RANK[ranklist.COUNT];
					SoapObject list = (SoapObject)o.getProperty("RANKLIST");
					for (int i = 0; i < ranklist.COUNT; i++)
						ranklist.RANKLIST[i] = _Rank((SoapObject)list.getProperty(i));
				}
			}
		}
		return ranklist;
	}
	
    /**
     * Asks for notify, gift, ad and named variables in one call, with the booleans choosing the
     * parts. The caller blocks about 5 s at most. If the worker has not finished by then, rv comes
     * back with RET still 0 while the worker may go on writing it.
     */
    public static final MX_DOORINFO EvvoliaDoorInfo(final boolean NOTIFY, final boolean GIFT, final boolean ADS, final String VARLIST, final int AGELIMIT, final int WIDTH, final int HEIGHT) {
    	final MX_DOORINFO rv = new MX_DOORINFO();
    	// A call made while one is running returns at once with RET -1 and a null RETSTRING; an
    	// exception result instead carries the exception's message.
    	if (bEvvoliaDoorInfo) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaDoorInfo = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_DOOR);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("NOTIFY", NOTIFY);
        				request.addProperty("GIFT", GIFT);
        				request.addProperty("ADS", ADS);
        				request.addProperty("VARLIST", VARLIST);
        				request.addProperty("AGELIMIT", AGELIMIT);
        				request.addProperty("WIDTH", WIDTH);
        				request.addProperty("HEIGHT", HEIGHT);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        // call blocks this worker thread for the whole round trip, and all parsing
        		        // below also runs on it.
        		        androidHttpTransport.call(SOAP_ACTION_DOOR, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				// Only RET 1 fills the content fields; any other RET records just
        				// RETSTRING.
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        				else {
        					rv.NOTIFYID = WSEvvoliaDoor._Long(ret, "NOTIFYID");
        					rv.NOTIFY = WSEvvoliaDoor._String(ret, "NOTIFY");
        					// GIFT and ADS are read with getProperty directly instead of the
        					// helpers, so an exception here ends the call in the catch with RET
        					// -1.
        					rv.GIFT = _Gift((SoapObject)ret.getProperty("GIFT"));
        					rv.ADS = _Ads((SoapObject)ret.getProperty("ADS"));
        					String v = WSEvvoliaDoor._String(ret, "VARLIST");
        					if (v != null) {
        						// Pairs are taken by index: N#1#M#2#X splits into five parts, nMax
        						// is 2, and the map gets N=1 and M=2 while the odd trailing X is
        						// dropped.
        						String[] strlist = v.split("#");
        						if (strlist.length >= 2) {
        				            int nMax = strlist.length / 2;
        				            rv.VARLIST = new HashMap<String, String>();
        				            for (int i = 0; i < nMax; i++) {
        			        			final String PROPERTY = strlist[i * 2 + 0];
        			        			final String VALUE = strlist[i * 2 + 1];
       									rv.VARLIST.put(PROPERTY, VALUE);
        				            }
        						}
        					}
        				}
        				// Runs after every parsed response, successful or not. An ad with ID > 0
        				// replaces the cached ad, and anything else deletes the current-ad
        				// pointer, so a RET other than 1 also clears it.
        				if (rv.ADS != null && rv.ADS.ID > 0) _AdsSave(rv.ADS);
        				else _AdsClear();
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.getMessage();
        				e.printStackTrace();
        			} finally {
        				// Clearing the flag here is what lets the timer thread and the caller stop
        				// waiting, and what allows the next call.
        				bEvvoliaDoorInfo = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	// The timer thread polls the flag every 200 ms and stops when it clears or after
        	// TIME_CNT polls. Joining on it rather than on the worker caps the caller's wait
        	// without cancelling the request.
        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaDoorInfo) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	// join returns when the timer thread ends or after TIME_WAIT ms; the worker is not
        	// stopped and keeps running if it is slow.
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			// Reached only if starting a thread or the join throws, e.g. when the caller's thread
			// is interrupted during join.
			rv.RET = -1;
			rv.RETSTRING = e.getMessage();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Sends only USERINFO and TESTMODE and returns RET, plus RETSTRING under the rule below.
	 */
	public static final MX_RESULT EvvoliaNotifyGet() {
		final MX_RESULT rv = new MX_RESULT();
	    rv.RET = 0;
		if (bEvvoliaNotifyGet) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaNotifyGet = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_NOTIFYGET);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_NOTIFYGET, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				// Unlike the other methods, RETSTRING is read whenever RET is not 0, so a
        				// RET of 1 also carries the server's message.
        				if (rv.RET != 0) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.getMessage();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaNotifyGet = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaNotifyGet) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.getMessage();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Requests the named variables. The reply packs them into RETSTRING as name#value pairs, and
	 * RETSTRING is read whatever RET is.
	 */
	public static final MX_VARLIST EvvoliaVarGet(final String VARLIST) {
		final MX_VARLIST rv = new MX_VARLIST();
	    rv.RET = 0;
		if (bEvvoliaVarGet) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaVarGet = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_VARGET);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("VARLIST", VARLIST);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_VARGET, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        				
        				if (rv.RETSTRING != null) {
        					String[] strlist = rv.RETSTRING.split("#");
        					// Returning from run still executes the finally block, so the flag is
        					// cleared; VARLIST stays null when fewer than two fields came back.
        					if (strlist.length < 2) return;
        					
            				// a#1#b#2 gives a=1 and b=2. nMax rounds down, so an odd trailing name
            				// is dropped, and a repeated name keeps its last value.
            				int nMax = strlist.length / 2;
            				rv.VARLIST = new HashMap<String, String>();
            				for (int i = 0; i < nMax; i++) {
            					final String PROPERTY = strlist[i * 2 + 0];
            					final String VALUE = strlist[i * 2 + 1];
            					rv.VARLIST.put(PROPERTY, VALUE);
            				}
        				}
        			} catch (Exception e) {
        				rv.RET = -1;
        				// toString rather than getMessage, so RETSTRING also names the exception
        				// class.
        				rv.RETSTRING = e.toString();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaVarGet = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaVarGet) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Fetches pending gifts. GIFT is filled only when RET is 1 and COUNT > 0.
	 */
	public static final MX_GIFTLIST EvvoliaGiftGet() {
		final MX_GIFTLIST rv = new MX_GIFTLIST();
		rv.RET = 0;
		if (bEvvoliaGiftGet) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaGiftGet = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_GIFTGET);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_GIFTGET, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        				else {
        					rv.COUNT = WSEvvoliaDoor._Int(ret, "COUNT");
        					if (rv.COUNT > 0) {
        						rv.GIFT = new MX_GIFT[rv.COUNT];
        						// The response list must hold at least COUNT children, since
        						// entries are read by index up to COUNT.
        						SoapObject list = (SoapObject)ret.getProperty("GIFT");
        						for (int i = 0; i < rv.COUNT; i++)
        							rv.GIFT[i] = _Gift((SoapObject)list.getProperty(i));
        					}
        				}
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.toString();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaGiftGet = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaGiftGet) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Reports GIFTID to the service; the result carries only RET and, when RET is not 1,
	 * RETSTRING.
	 */
	public static final MX_RESULT EvvoliaGiftReceived(final long GIFTID) {
		final MX_RESULT rv = new MX_RESULT();
	    rv.RET = 0;
		if (bEvvoliaGiftReceived) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaGiftReceived = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_GIFTRECEIVED);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("GIFTID", GIFTID);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_GIFTRECEIVED, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.toString();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaGiftReceived = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaGiftReceived) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
        return rv;
    }
    
	/**
	 * Fetches ads for the given age limit and size, fills ADSLIST when RET is 1, and updates the
	 * cached current ad.
	 */
	public static final MX_ADSLIST EvvoliaAdsGet(final int AGELIMIT, final int WIDTH, final int HEIGHT) {
		final MX_ADSLIST rv = new MX_ADSLIST();
	    rv.RET = 0;
		if (bEvvoliaAdsGet) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaAdsGet = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_ADSGET);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("AGELIMIT", AGELIMIT);
        				request.addProperty("WIDTH", WIDTH);
        				request.addProperty("HEIGHT", HEIGHT);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_ADSGET, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        				else {
        					rv.COUNT = WSEvvoliaDoor._Int(ret, "COUNT");
        					if (rv.COUNT > 0) {
        						rv.ADSLIST = new MX_ADS[rv.COUNT];
        						SoapObject list = (SoapObject)ret.getProperty("ADSLIST");
        						for (int i = 0; i < rv.COUNT; i++)
        							rv.ADSLIST[i] = _Ads((SoapObject)list.getProperty(i));
        					}
        				}
        				// Only ADSLIST[0] is cached. When no ad came back, including for any RET
        				// other than 1 where COUNT stays 0, the current-ad pointer is deleted.
        				if (rv.COUNT > 0 && rv.ADSLIST[0] != null) _AdsSave(rv.ADSLIST[0]);
        				else _AdsClear();
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.toString();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaAdsGet = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaAdsGet) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Reports an ad click and returns nothing. A call made while one is pending is dropped, and
	 * the caller still blocks up to about 5 s.
	 */
	public static final void EvvoliaAdsClickLog(final long ADSID) {
		if (bEvvoliaAdsClickLog) return;
    	bEvvoliaAdsClickLog = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_ADSCLICKLOG);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("ADSID", ADSID);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_ADSCLICKLOG, envelope);
       					// The response is fetched but not used; only an exception marks failure,
       					// and that is just printed.
       					SoapObject response = (SoapObject) envelope.getResponse();
        			} catch (Exception e) {
        				e.printStackTrace();
        			} finally {
        				bEvvoliaAdsClickLog = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaAdsClickLog) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Sends ITEMLOG as the GAMEITEMDATA property; Test passes alternating name,count fields
	 * separated by commas.
	 */
	public static final MX_RESULT EvvoliaItemLog(final String ITEMLOG) {
		final MX_RESULT rv = new MX_RESULT();
	    rv.RET = 0;
		if (bEvvoliaItemLog) { rv.RET = -1; rv.RETSTRING = null; return rv; }
    	bEvvoliaItemLog = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_ITEMLOG);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("GAMEITEMDATA", ITEMLOG);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_ITEMLOG, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        			} catch (Exception e) {
        				rv.RET = -1;
        				rv.RETSTRING = e.toString();
        				e.printStackTrace();
        			} finally {
        				bEvvoliaItemLog = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaItemLog) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
        return rv;
    }

	/**
	 * Registers a score and returns up to RANKMAX rows. The worker stores its result in
	 * EvvoliaRankRegisterList, and the caller adopts it only if the flag cleared within the wait.
	 * Otherwise the caller gets the initial rv with RET 0 and no rows.
	 */
	public static final MX_RANKLIST EvvoliaRankRegister(
			final int GAMEORDER, final long SCORE1, final long SCORE2, 
			final int DATA1, final int DATA2, 
			final String STRDATA, final int RANKMAX) {
		MX_RANKLIST rv = new MX_RANKLIST();
		rv.RET = 0;
		if (bEvvoliaRankRegister) { rv.RET = -1; rv.RETSTRING = null; return rv; }
		bEvvoliaRankRegister = true;
		try {
			// Final alias of rv so the worker can mark this same object as failed and publish it
			// in the hand-off slot.
			final MX_RANKLIST ranklist = rv;
			Thread mFuncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
						SoapObject request = new SoapObject(NAMESPACE, METHOD_RANKREGISTER);
						request.addProperty("USERINFO", msUSERINFO);
						request.addProperty("GAMEORDER", GAMEORDER);
						request.addProperty("SCORE1", SCORE1);
						request.addProperty("SCORE2", SCORE2);
						request.addProperty("DATA1", DATA1);
						request.addProperty("DATA2", DATA2);
						request.addProperty("STRDATA", STRDATA);
						request.addProperty("RANKMAX", RANKMAX);
						request.addProperty("TESTMODE", msTESTMODE);
	
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				        envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				        androidHttpTransport.call(SOAP_ACTION_RANKREGISTER, envelope);
						SoapObject ret = (SoapObject) envelope.getResponse();
						// _RankList builds a new object, so on success the published list is not
						// rv; a null response yields null here, which the caller then returns.
						EvvoliaRankRegisterList = _RankList(ret);
					} catch (Exception e) {
						ranklist.RET = -1;
						ranklist.RETSTRING = e.toString();
						EvvoliaRankRegisterList = ranklist;
						e.printStackTrace();
					} finally {
						bEvvoliaRankRegister = false;
					}
				}
			});
			mFuncThread.start();
	
			Thread mTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int nCnt = 0;
						for (;;) {
							if (!bEvvoliaRankRegister) break;
							Thread.sleep(200);
							if (++nCnt == TIME_CNT) break;
						}
					} catch (Exception e1) {
					}
				}
			});
			mTimeThread.start();
			mTimeThread.join(TIME_WAIT);
			// The flag tells whether the worker finished; the static slot is read only then, since
			// before that it may hold a previous call's list.
			if (!bEvvoliaRankRegister) {
				rv = EvvoliaRankRegisterList;
			}
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Fetches another page of up to RANKMAX rows, with RANKSTART sent as given; Test passes the
	 * RANKORDER of the previous page's last row. The result hand-off works as in
	 * EvvoliaRankRegister.
	 */
	public static final MX_RANKLIST EvvoliaRankNext(
			final int GAMEORDER, final int RANKMAX, final long RANKSTART) {
		MX_RANKLIST rv = new MX_RANKLIST();
		rv.RET = 0;
		if (bEvvoliaRankNext) { rv.RET = -1; rv.RETSTRING = null; return rv; }
		bEvvoliaRankNext = true;
		try {
			final MX_RANKLIST ranklist = rv;
			Thread mFuncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
						SoapObject request = new SoapObject(NAMESPACE, METHOD_RANKNEXT);
						request.addProperty("USERINFO", msUSERINFO);
						request.addProperty("GAMEORDER", GAMEORDER);
						request.addProperty("RANKMAX", RANKMAX);
						request.addProperty("RANKSTART", RANKSTART);
						request.addProperty("TESTMODE", msTESTMODE);
	
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				        envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				        androidHttpTransport.call(SOAP_ACTION_RANKNEXT, envelope);
						SoapObject ret = (SoapObject) envelope.getResponse();
						EvvoliaRankNextList = _RankList(ret);
					} catch (Exception e) {
						ranklist.RET = -1;
						ranklist.RETSTRING = e.toString();
						EvvoliaRankNextList = ranklist;
						e.printStackTrace();
					} finally {
						bEvvoliaRankNext = false;
					}
				}
			});
			mFuncThread.start();
	
			Thread mTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int nCnt = 0;
						for (;;) {
							if (!bEvvoliaRankNext) break;
							Thread.sleep(200);
							if (++nCnt == TIME_CNT) break;
						}
					} catch (Exception e1) {
					}
				}
			});
			mTimeThread.start();
			mTimeThread.join(TIME_WAIT);
			if (!bEvvoliaRankNext) {
				rv = EvvoliaRankNextList;
			}
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Same flow as EvvoliaRankRegister for the one-day operation, with its own flag and hand-off
	 * slot, so the two can run at the same time.
	 */
	public static final MX_RANKLIST EvvoliaRankRegisterOneDay(
			final int GAMEORDER, final long SCORE1, final long SCORE2, 
			final int DATA1, final int DATA2, 
			final String STRDATA, final int RANKMAX) {
		MX_RANKLIST rv = new MX_RANKLIST();
		rv.RET = 0;
		if (bEvvoliaRankRegisterOneDay) { rv.RET = -1; rv.RETSTRING = null; return rv; }
		bEvvoliaRankRegisterOneDay = true;
		try {
			final MX_RANKLIST ranklist = rv;
			Thread mFuncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
						SoapObject request = new SoapObject(NAMESPACE, METHOD_RANKREGISTERONEDAY);
						request.addProperty("USERINFO", msUSERINFO);
						request.addProperty("GAMEORDER", GAMEORDER);
						request.addProperty("SCORE1", SCORE1);
						request.addProperty("SCORE2", SCORE2);
						request.addProperty("DATA1", DATA1);
						request.addProperty("DATA2", DATA2);
						request.addProperty("STRDATA", STRDATA);
						request.addProperty("RANKMAX", RANKMAX);
						request.addProperty("TESTMODE", msTESTMODE);
	
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				        envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				        androidHttpTransport.call(SOAP_ACTION_RANKREGISTERONEDAY, envelope);
						SoapObject ret = (SoapObject) envelope.getResponse();
						EvvoliaRankRegisterOneDayList = _RankList(ret);
					} catch (Exception e) {
						ranklist.RET = -1;
						ranklist.RETSTRING = e.toString();
						EvvoliaRankRegisterOneDayList = ranklist;
						e.printStackTrace();
					} finally {
						bEvvoliaRankRegisterOneDay = false;
					}
				}
			});
			mFuncThread.start();
	
			Thread mTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int nCnt = 0;
						for (;;) {
							if (!bEvvoliaRankRegisterOneDay) break;
							Thread.sleep(200);
							if (++nCnt == TIME_CNT) break;
						}
					} catch (Exception e1) {
					}
				}
			});
			mTimeThread.start();
			mTimeThread.join(TIME_WAIT);
			if (!bEvvoliaRankRegisterOneDay) {
				rv = EvvoliaRankRegisterOneDayList;
			}
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Same flow as EvvoliaRankNext for the one-day operation, using its own flag and hand-off
	 * slot.
	 */
	public static final MX_RANKLIST EvvoliaRankNextOneDay(
			final int GAMEORDER, final int RANKMAX, final long RANKSTART) {
		MX_RANKLIST rv = new MX_RANKLIST();
		rv.RET = 0;
		if (bEvvoliaRankNextOneDay) { rv.RET = -1; rv.RETSTRING = null; return rv; }
		bEvvoliaRankNextOneDay = true;
		try {
			final MX_RANKLIST ranklist = rv;
			Thread mFuncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
						SoapObject request = new SoapObject(NAMESPACE, METHOD_RANKNEXTONEDAY);
						request.addProperty("USERINFO", msUSERINFO);
						request.addProperty("GAMEORDER", GAMEORDER);
						request.addProperty("RANKMAX", RANKMAX);
						request.addProperty("RANKSTART", RANKSTART);
						request.addProperty("TESTMODE", msTESTMODE);
	
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				        envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				        androidHttpTransport.call(SOAP_ACTION_RANKNEXTONEDAY, envelope);
						SoapObject ret = (SoapObject) envelope.getResponse();
						EvvoliaRankNextOneDayList = _RankList(ret);
					} catch (Exception e) {
						ranklist.RET = -1;
						ranklist.RETSTRING = e.toString();
						EvvoliaRankNextOneDayList = ranklist;
						e.printStackTrace();
					} finally {
						bEvvoliaRankNextOneDay = false;
					}
				}
			});
			mFuncThread.start();
	
			Thread mTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int nCnt = 0;
						for (;;) {
							if (!bEvvoliaRankNextOneDay) break;
							Thread.sleep(200);
							if (++nCnt == TIME_CNT) break;
						}
					} catch (Exception e1) {
					}
				}
			});
			mTimeThread.start();
			mTimeThread.join(TIME_WAIT);
			if (!bEvvoliaRankNextOneDay) {
				rv = EvvoliaRankNextOneDayList;
			}
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Fetches charge items for AGELIMIT with ALL sent as false, and blocks about 5 s at most like
	 * the other methods.
	 */
	public static final MX_CHARGELIST EvvoliaChargeList(final Context context, final int AGELIMIT) {
		final MX_CHARGELIST rv = new MX_CHARGELIST();
		rv.RET = 0;
		if (bEvvoliaChargeList) { rv.RET = -1; rv.RETSTRING = null; return rv; }
		bEvvoliaChargeList = true;
		try {
			Thread mFuncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
						SoapObject request = new SoapObject(NAMESPACE, METHOD_CHARGELIST);
						request.addProperty("USERINFO", msUSERINFO);
						request.addProperty("AGELIMIT", AGELIMIT);
						request.addProperty("ALL", false);
						request.addProperty("TESTMODE", msTESTMODE);
	
						SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				        envelope.dotNet = true;
						envelope.setOutputSoapObject(request);
				        androidHttpTransport.call(SOAP_ACTION_CHARGELIST, envelope);
       					SoapObject ret = (SoapObject) envelope.getResponse();
        				rv.RET = WSEvvoliaDoor._Int(ret, "RET");
        				if (rv.RET != 1) rv.RETSTRING = WSEvvoliaDoor._String(ret, "RETSTRING");
        				else {
        					rv.COUNT = WSEvvoliaDoor._Int(ret, "COUNT");
        					if (rv.COUNT > 0) {
        						rv.CHARGELIST = new MX_CHARGE[rv.COUNT];
        						SoapObject list = (SoapObject)ret.getProperty("CHARGELIST");
        						for (int i = 0; i < rv.COUNT; i++)
        							rv.CHARGELIST[i] = _Charge((SoapObject)list.getProperty(i));
        					}
        				}
        				// Items are stored through ChargeDatabase on the worker before the flag
        				// clears. If the wait ended because the flag cleared, the database is
        				// updated before ChargeRefresh runs its callback.
        				if (rv.COUNT > 0 && rv.CHARGELIST[0] != null) {
        					//데이터베이스에 보관
        					ChargeDatabase.ChargeInsertItems(context, rv);
        				}
					} catch (Exception e) {
						rv.RET = -1;
						rv.RETSTRING = e.toString();
						e.printStackTrace();
					} finally {
						bEvvoliaChargeList = false;
					}
				}
			});
			mFuncThread.start();
	
			Thread mTimeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int nCnt = 0;
						for (;;) {
							if (!bEvvoliaChargeList) break;
							Thread.sleep(200);
							if (++nCnt == TIME_CNT) break;
						}
					} catch (Exception e1) {
					}
				}
			});
			mTimeThread.start();
			mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			rv.RET = -1;
			rv.RETSTRING = e.toString();
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Reports a received charge item without returning anything, with the same flow as
	 * EvvoliaAdsClickLog, except that exceptions in the worker are dropped without printing.
	 */
	public static final void EvvoliaChargeReceiveLog(final long CHARGEID) {
		if (bEvvoliaChargeReceiveLog) return;
    	bEvvoliaChargeReceiveLog = true;
        try {
        	Thread mFuncThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				HttpTransportSE androidHttpTransport = new HttpTransportSE(END_POINT_URL);
        				SoapObject request = new SoapObject(NAMESPACE, METHOD_CHARGECLICKLOG);
        				request.addProperty("USERINFO", msUSERINFO);
        				request.addProperty("CHARGEID", CHARGEID);
        				request.addProperty("TESTMODE", msTESTMODE);

        				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        		        envelope.dotNet = true;
        				envelope.setOutputSoapObject(request);
        		        androidHttpTransport.call(SOAP_ACTION_CHARGECLICKLOG, envelope);
       					SoapObject response = (SoapObject) envelope.getResponse();
        			} catch (Exception e) {
        			} finally {
        				bEvvoliaChargeReceiveLog = false;
        			}
        		}
        	});
        	mFuncThread.start();

        	Thread mTimeThread = new Thread(new Runnable() {
        		@Override
        		public void run() {
        			try {
        				int nCnt = 0;
        				for (;;) {
        					if (!bEvvoliaChargeReceiveLog) break;
        					Thread.sleep(200);
        					if (++nCnt == TIME_CNT) break;
        				}
        			} catch (Exception e1) {
        			}
        		}
        	});
        	mTimeThread.start();
        	mTimeThread.join(TIME_WAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Clears every busy flag so each method can be called again, e.g. after a worker was
	 * abandoned. It neither stops running workers nor resets the rank hand-off lists.
	 */
	public static void EvvoliaDoorInit() {
		bEvvoliaDoorInfo = false;
		bEvvoliaNotifyGet = false;
		bEvvoliaVarGet = false;
		bEvvoliaGiftGet = false;
		bEvvoliaGiftReceived = false;
		bEvvoliaAdsGet = false;
		bEvvoliaAdsClickLog = false;
		bEvvoliaItemLog = false;
		bEvvoliaRankRegister = false;
		bEvvoliaRankNext = false;
		bEvvoliaChargeList = false;
		bEvvoliaChargeReceiveLog = false;
		bEvvoliaRankRegisterOneDay = false;
		bEvvoliaRankNextOneDay = false;
	}
};
