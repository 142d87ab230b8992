/*
 * Hosts the native Cocos2d-x chess game on Android and connects it to platform services: Google
 * Play Games sign-in, achievements and leaderboards, Play Billing, AdMob ads, sharing and store
 * links. Native code calls the static do* methods. Each one stores any payload in fields of the
 * single activity held in mAct and posts a MSG_* code to MyHandler, which does the matching Java
 * work on the thread that created it. Results go back to the game through the native done* and
 * set* methods, such as sign-in state packed into mJniMsg or the index of a purchased product.
 * Win, loss and move counters live in fields and are saved as one comma-separated string in shared
 * preferences; after each online game they drive achievement updates. Every bridge reaches the
 * activity through mAct, so it depends on onCreate having set it.
 */
package com.evvolia.chess.wgmf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evvolia.constants.Constants;
import com.evvolia.door.callShop;
import com.evvolia.payment.PaymentManager;
import com.evvolia.payment.PurchaseListener;
import com.evvolia.util.AgreeManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.MoreManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChessMaster extends Cocos2dxActivity
{
	static 					{
		// Loads the native game library when the class loads, before any of the native done* and
		// set* methods below can be called.
		System.loadLibrary("MyGame");
	}

	static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
	private static final int OUR_STATE_KEY 		= 0;

	/**
	 * The single activity instance, set in onCreate; every static do* bridge and ump_* method
	 * reaches the activity through it.
	 */
	public static ChessMaster mAct;
	static final String TAG 					= "ChessMaster";

	private String mPlayerId;

	/**
	 * Index into Constants.GOOGLE_CHARGE_CODE, chosen by doPurchase and read when MSG_CHARGE is
	 * handled.
	 */
	public int mChargeIdx 				= 0;
	/**
	 * Set by doGameCall and read by the MSG_MOREGAMES case to build the store intent.
	 */
	public String mstrPid 				= null;//다른 게임 이동시 사용하는 제품번호
	public String mstrImgFile 			= null;

	String mCurrentSaveName 			= "snapshotChess";

	// 승패 기록
	public int mWin 					= 0;
	/**
	 * mWin and mLose come from native results, mVs counts finished online games, and mStraightWin
	 * counts consecutive signed-in games in which mWin rose.
	 */
	public int mLose 					= 0;
	public int mStraightWin 			= 0;
	public int mDraw 					= 0;
	public int mStalemate 				= 0;
	public int mVs 						= 0;

	public final int CNT_CHECK 			= 0;
	public final int CNT_PAWN 			= 1;
	public final int CNT_KNIGHT 		= 2;
	public final int CNT_BISHOP 		= 3;
	public final int CNT_ROOK 			= 4;
	public final int CNT_QUEEN 			= 5;
	public final int CNT_ENPASS 		= 6;
	public final int CNT_CAST 			= 7;
	public final int CNT_PROM 			= 8;
	public final int CNT_STALEM 		= 9;
	public final int CNT_DRAW 			= 10;
	/**
	 * Per-game counters indexed by the CNT_* constants and filled by doMutiPlayResult; m_aTotalCnt
	 * holds the running totals that are saved and compared against achievement caps.
	 */
	public int[] m_aCount 				= new int[11];
	public int[] m_aTotalCnt 			= new int[11];

	/**
	 * Flags from the last game, set by doMutiPlayResult; each one unlocks one achievement when
	 * signed in.
	 */
	public boolean m_bPerfectWin 		= false;
	public boolean m_bPerfectLose 		= false;
	public boolean m_bFastWin 			= false;


	public AgreeManager agrManager;
	public GdprManager gdprManager;


	// Client used to sign in with Google APIs
	private GoogleSignInClient mGoogleSignInClient 		= null;


	// The currently signed in account, used to check the account has changed outside of this activity when resuming.
	private GoogleSignInAccount mSignedInAccount 		= null;

	// Clients used to access the APIs
	private AchievementsClient mAchievementsClient 		= null;
	private LeaderboardsClient  mLeaderboardsClient 	= null;

	public final int CHESS_CHANNEL_1 = 11;
	
	boolean			mPlaying				= false;


	
	public int 		mCurrentChannel 		= CHESS_CHANNEL_1;

	/**
	 * Every network message is exactly 13 bytes. Byte 0 is a P_* type. Bytes 1 to 4 carry move
	 * coordinates, a promotion type or the colour-choice random numbers. For P_CONFIRM, bytes 5 to
	 * 8 and 9 to 12 hold wins and losses in big-endian order.
	 */
	final int		MESSAGE_LEN				= 13;

	/**
	 * mSendMsg is the outgoing buffer. mTmpSendMsg is written by native callers and copied into
	 * mSendMsg on the handler thread. mRecvMsg holds the peer's message compared in
	 * checkBlackWhite. mJniMsg carries J_* notices to native code.
	 */
	public byte[]	mSendMsg				= new byte[MESSAGE_LEN];
	public byte[]	mTmpSendMsg				= new byte[MESSAGE_LEN];
	public byte[]	mRecvMsg				= new byte[MESSAGE_LEN];
	public byte[]	mJniMsg					= new byte[MESSAGE_LEN];	
	
	boolean         mWaitRoomDismissedFromCode 		= false;
	boolean			mWaitChannelChange		= false;		// 채널 변경
	
	// 멀티플레이 message type			 	
	public final byte P_CONFIRM	= (byte)'C';//흑백응답(네트워크시 결정)
	public final byte P_START	= (byte)'S';//게임 시작
	public final byte P_MOVE	= (byte)'M';//5바이트 이동( 이전x(1), 이전y(2), 이후x(3), 이후y(4) )
	public final byte P_PROMOTION = (byte)'P';//프로모션 ( type )
	public final byte P_PING	= (byte)'W';

		

	// 조크(항상 소문자)

	public final byte J_GOO		= (byte)'g';//구글 로그인 [ on(1) / off(0) ]
	public final byte J_BACK	= (byte)'b';//back key 입력에 의한 게임 종료
	public final byte J_WAIT	= (byte)'w';//상대대기(Pass 버튼으로 Reset )
	public final byte J_CONFIRM	= (byte)'c';//결과 수신 및 <재시작요청>
	public final byte J_START	= (byte)'s';//동기화 후 시작
	public final byte J_MOVE	= (byte)'m';//5바이트 이동( 이전x(1), 이전y(2), 이후x(3), 이후y(4) )
	public final byte J_PROMOTION= (byte)'p';//프로모션 ( type )
	public final byte J_LEAVE	= (byte)'l';
	public final byte J_OTHER_L	= (byte)'o'; // other
	public final byte J_DISCONNECT= (byte)'d';
	public final byte J_ERROR	= (byte)'e';

	
	public final byte W_PIECE	= 0;	// 내얼굴 : 백
	public final byte B_PIECE	= 6;	// 내얼굴 : 흑	
	public byte		mMyPiece		= W_PIECE;

	/**
	 * mbSendConfirm becomes true once broadcastBlackWhite or broadcastStart has sent its message;
	 * both flags are reset in onCreate.
	 */
	boolean		mbSendConfirm	= false;
	boolean		mbRecvConfirm	= false;
	
	/**
	 * Set when a result reports more wins than before; the MSG_GAMERESULT handler consumes it to
	 * submit a score and grow mStraightWin.
	 */
	public boolean	mbUpdateWin			= false;
	public int		mPingTimer			= 0;

	// 멀티플레이 상태
	public final int	THREAD_NONE		= 0;
	public final int	THREAD_CH_CHANGE	= 1;
	public final int	THREAD_FIRST_WH	= 2;
	public final int	THREAD_GAME_START	= 3;
	public final int	THREAD_GAME_ING	= 4;
	
	/**
	 * Multiplayer phase: set to THREAD_FIRST_WH when the waiting room returns OK and to
	 * THREAD_GAME_START in broadcastStart.
	 */
	public int			mThreadType	= THREAD_NONE;
	/**
	 * Vertical offset for the middle ad, chosen from screen height in onCreate; when it is zero,
	 * the middle-ad show and hide messages do nothing.
	 */
	public int		mDlgDH	= 0;
	
	Admob		mAdmob			= null;
	
	/**
	 * Passed to Admob.createBannerAd together with 960 when the banner is built.
	 */
	private final int LIMIT_ADSIZE	= 90;

	private       String AD_BANNER_ID	= "YOUR_BANNER_AD_UNIT_ID";
	private		  String AD_MIDDLE_ID	= "YOUR_MIDDLE_AD_UNIT_ID";
	private		  String AD_INTER_ID	= "YOUR_INTERSTITIAL_AD_UNIT_ID";

	/**
	 * Guards init_admob so the ad SDK and ad views are set up only once.
	 */
	public boolean bAdmobLoadOn = false;
	
	/**
	 * Created with the activity, so messages posted from the static bridges are handled on the
	 * thread that constructed the activity.
	 */
	public MyHandler mHandler = new MyHandler(this);
    public boolean mbGooLogin = false;

	public final String ENG_FREE_GAME = "2";
	public final String ENG_CHARGE_GAME = "3";

	/**
	 * Cleared when the billing service disconnects; while it is false, doPurchase posts nothing.
	 */
	public boolean mbChargeOk = true;

	final static int 	RC_REQUEST 		= 10003;
	static final int 	RC_UNUSED      	= 10002; // request code (unused)
	static final int 	RC_WAITING_ROOM = 10001; // request code for the "waiting room" UI
	private static final int RC_SIGN_IN = 10010;

	/**
	 * Message codes posted by the static bridge methods and dispatched in MyHandler.handleMessage.
	 */
	public static final int MSG_CHARGE			= 101;
	public static final int MSG_RECOMMAND		= 103;
	public static final int MSG_PREMIUM			= 104;
	public static final int MSG_MOREGAMES		= 105;
	public static final int MSG_FULLAD			= 106;
	public static final int MSG_GOOLOGIN		= 107;
	public static final int MSG_MULTI			= 108;
	public static final int MSG_CHANNEL			= 109;
	public static final int MSG_BROADCASTSTART	= 110;
	public static final int MSG_GAMESTART		= 111;
	public static final int MSG_GAMEEND			= 112;
	public static final int MSG_PIECEMOVE		= 113;
	public static final int MSG_PROMOTION		= 114;
	public static final int MSG_GAMERESULT		= 115;
	public static final int MSG_PING			= 116;
	public static final int MSG_LEADERBOARD		= 117;
	public static final int MSG_ACHIEVEMENT		= 118;
	public static final int MSG_GOOLOGOUT		= 119;
	public static final int MSG_SELECTPLAYERS	= 120;
	public static final int MSG_INVITATIONINBOX	= 121;
	
	public static final int MSG_AD_ON		= 122;
	public static final int MSG_AD_OFF 		= 123;
	public static final int MSG_MIDDLEAD_ON = 124;
	public static final int MSG_MIDDLEAD_OFF= 125;
	public static final int MSG_CROSSBANNER = 126;	
	
	public static final int MSG_HOME 	= 150;
	public static final int MSG_SHARE 	= 151;
	public static final int MSG_EXIT 	= 152;

	String mPackageName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this activity is not the root of its task, setup stops here, so mAct, ads, billing
		// and sign-in objects are left as they were.
		if (!isTaskRoot()) {
			return;
		}

		mSignedInAccount 		= null;
		mAchievementsClient 	= null;
		mLeaderboardsClient 	= null;

		// Clears the per-game and total counters before the saved totals are loaded below.
		for( int i = 0; i < m_aCount.length; i++ ){
			m_aCount[i] = 0;
			m_aTotalCnt[i] = 0;
		}

		// 국가설정
		try{
			// Reports 1 to native code when the network country is Korea and 0 otherwise; an
			// exception here also skips the language report, as both share one try block.
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String countryCodeValue = tm.getNetworkCountryIso();
			if ( countryCodeValue.equals("kr"))
				doneCountryCode(1);
			else
				doneCountryCode(0);

			// 언어 설정
			String lang = Locale.getDefault().getLanguage(); 
			// Language codes for native code: Korean 1, Japanese 2, anything else 0.
			if( lang.equals("ko") )
				doneLanguageCode(1);
			else if( lang.equals("ja") )
				doneLanguageCode(2);
			else
				doneLanguageCode(0);
		}
		catch(Exception e){
			System.out.println("Exception : "+e.getMessage());
		}

		try {
			SharedPreferences settings = this.getSharedPreferences( mPackageName, MODE_PRIVATE );
			// The saved record is one string of 14 comma-separated numbers: win, lose, vs, then
			// the eleven totals in CNT_* order; e.g. "3,1,4,..." gives mWin 3, mLose 1 and mVs 4.
			// A short or malformed string throws and is swallowed, keeping the fields parsed so
			// far and skipping the report to native.
			String win_lose = settings.getString( mPackageName , "" );
			if( win_lose.length() > 0 ) {
				String[] aTmp = win_lose.split(",");
				mWin = Integer.parseInt( aTmp[0]);
				mLose = Integer.parseInt( aTmp[1]);
				mVs = Integer.parseInt( aTmp[2]);

				for( int i = 0; i < m_aTotalCnt.length; i++ )
					m_aTotalCnt[i] = Integer.parseInt( aTmp[ 3 + i ] );

				// 승패 전달
				doneGooPlayWinLose(mWin,mLose);
			}
		} catch (Exception e){}

		mbGooLogin = false;	
		// The sign-in client uses the default games sign-in options and is reused by signIn,
		// signOut and signInSilently.
		mGoogleSignInClient 		= GoogleSignIn.getClient( this,
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

		// 화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 게임시 볼륨버튼 제어
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float H = metrics.heightPixels;
		// Maps screen height to the middle-ad offset: up to 700 px gives 0, under 1000 gives 230,
		// under 1281 gives 200, and anything taller gives 170. For example, 1920 px gives 170, so
		// native code receives -170.
		if( H <= 700.0f )
			mDlgDH = 0;
		else if( H < 1000.0f  )
			mDlgDH = 230;	
		else if( H < 1281.0f  )
			mDlgDH = 200;	
		else
			mDlgDH = 170;	
		doneMiddleAdLoc( -mDlgDH );

		mThreadType = THREAD_NONE;
		mbSendConfirm	= false;
		mbRecvConfirm	= false;
		mbUpdateWin		= false;
		mPingTimer 		= 0;

		// mAct is set before the ads, managers and billing are created, because their callbacks
		// and the static bridges use it.
		mAct = this;		
		//[AD MOB]
		mAdmob = new Admob(mAct);

		bAdmobLoadOn = false;

		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//[MORE]
		moreManager = new MoreManager();
		moreManager.init(mAct, "AOS_PACKAGE", "webp", 1);
		//[MORE]

		// gdpr manager
		gdprManager = new GdprManager();
		gdprManager.init( this );

		// agreement manager
		agrManager = new AgreeManager();
		agrManager.init( this );

		mbChargeOk = true;
		// Billing is started with three callbacks: the setup result, the product details and the
		// purchase outcome.
		PaymentManager.getInstance( mAct ).initialize(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
					// On a successful connection, registers the product ids, checks existing
					// purchases and then requests product details, which arrive in the listener
					// below.
					PaymentManager.getInstance(mAct).resetmSkuIdList(Arrays.asList(Constants.GOOGLE_CHARGE_CODE));
					PaymentManager.getInstance(mAct).queryPurchases();
					PaymentManager.getInstance( mAct ).getSkuDetailsAsync();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				mbChargeOk = false;
			}
		}, new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				if( billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK )
					return;
				if( productDetailsList == null )
					return;
				// 상품 가격 수집
				String[] product_price = new String[Constants.GOOGLE_CHARGE_CODE.length];
				// Puts each one-time in-app product's formatted price into the slot that matches
				// its position in GOOGLE_CHARGE_CODE; ids not in that list are ignored.
				for (ProductDetails productDetail : productDetailsList) {
					if( productDetail.getProductType().equals(BillingClient.ProductType.INAPP) == false )
						continue;
					if( productDetail.getOneTimePurchaseOfferDetails() == null )
						continue;
					String formattedPrice = productDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
					for( int i = 0; i < Constants.GOOGLE_CHARGE_CODE.length; i++ ){
						if( productDetail.getProductId().equals(Constants.GOOGLE_CHARGE_CODE[i]) ){
							product_price[i] = formattedPrice;
							break;
						}
					}
				}

				// Prices go to native code only when every product has a non-empty price; e.g. two
				// products priced "$1" and "$2" are sent as "$1|$2".
				boolean bAllResponse = true;
				for( int i = 0; i < Constants.GOOGLE_CHARGE_CODE.length; i++ ){
					if( product_price[i] == null || product_price[i].length() == 0 ){
						bAllResponse = false;
						break;
					}
				}
				if( bAllResponse == true ){
					String strPrices = "";
					for( int i = 0; i < Constants.GOOGLE_CHARGE_CODE.length; i++ ){
						if( i == 0 )
							strPrices = product_price[i];
						else
							strPrices = strPrices + "|" + product_price[i];
					}
					byte[] arrByte = strPrices.getBytes();
					setChargePrices( arrByte );
				}
			}
		}, new PurchaseListener() {
			@Override
			public void onSuccess(Purchase purchase) {
				try {
					List<String> skuList = purchase.getProducts();
					// Each purchased product id is matched to its index in GOOGLE_CHARGE_CODE and
					// reported to native code with donePurchase; ids that match nothing are
					// skipped.
					for( String sku : skuList ) {
						for( int i = 0; i < Constants.GOOGLE_CHARGE_CODE.length; i++ ){
							if( sku.equals(Constants.GOOGLE_CHARGE_CODE[i]) ){
								donePurchase(i);
								break;
							}
						}
					}
				} catch( Exception ret ){
				}
			}
			@Override
			public void onFail() {
			}
		});
	} // end of onCreate

	//[MORE]
	public MoreManager moreManager;
	//[MORE]

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	public void init_admob(){
		if( bAdmobLoadOn )
			return;
		bAdmobLoadOn = true;

		// The banner, middle and interstitial ads are created only after the SDK reports that
		// initialization is complete; adapter statuses are only logged.
		MobileAds.initialize( this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

				Map< String, AdapterStatus > statusMap = initializationStatus.getAdapterStatusMap();
				for( String adapterClass : statusMap.keySet() ){
					AdapterStatus status = statusMap.get(adapterClass);
					Log.d("MyApp", String.format(
							"Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, status.getDescription(), status.getLatency()));
				}

				mAdmob.createBannerAd( AdSize.BANNER, Gravity.CENTER_HORIZONTAL|Gravity.TOP, AD_BANNER_ID, LIMIT_ADSIZE, 960 );
				mAdmob.createMiddleAd( AdSize.MEDIUM_RECTANGLE, Gravity.CENTER_HORIZONTAL|Gravity.TOP, AD_MIDDLE_ID,null );
				mAdmob.createFullAd( AD_INTER_ID );

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Sign-in result: success goes through onConnected. An ApiException clears sign-in state
		// and shows its message, or a generic text when it has none.
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task
					= GoogleSignIn.getSignedInAccountFromIntent(intent);
			try {
				GoogleSignInAccount account = task.getResult(ApiException.class);
				onConnected(account);
			} catch (ApiException apiException) {
				String message = apiException.getMessage();
				onDisconnected();
				if (message == null || message.isEmpty()) {
					message = "Error...";
				}
				doToastMessage(message);
			}
		}
		else if( requestCode == RC_WAITING_ROOM ){
			
			// A successful waiting room starts colour selection by sending random numbers and the
			// record; a cancel leaves the room.
			if (resultCode == Activity.RESULT_OK) {
				//소캣 연결성공/상대 연결 성공
				mThreadType = THREAD_FIRST_WH;
				broadcastBlackWhite();
			}	
			else if (resultCode == Activity.RESULT_CANCELED) {
				//상대방 연결 실패 / 본인 연결 실패
				leaveRoom();
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Leaves any multiplayer room whenever the activity stops.
		leaveRoom();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( mAdmob != null ) {
			mAdmob.resume();
		}

		// Tries a silent sign-in on every resume; onConnected ignores a result that is the same
		// account object as before.
		signInSilently();

	}

	@Override
	protected void onPause() {
		if( mAdmob != null ) {
			mAdmob.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Implemented in the native library; these carry results from Java back into the game.
	 */
	public static native void doneFreeCharge( int count );
	public static native void doneGooPlayMessage( byte[] message );
	public static native void doneMiddleAdLoc( int y );
	public static native void doneGamePause();
	public static native void donePurchase( int idx );
	public static native void setChargePrices( byte[] price );
	public static native void doneGooPlayWinLose( int win, int lose );
	public static native void doneCountryCode( int code );
	public static native void doneLanguageCode( int code );
	public static native void doneGooPlayOtherScore( byte[] pid, int win, int lose );

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The power key pauses the game and the event is consumed; all other keys, including back,
		// go to the base class.
		if( keyCode == KeyEvent.KEYCODE_POWER  ) {
			doneGamePause();
			return true;
		}//end of if
		else if(keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}//end of if
		
		return super.onKeyDown(keyCode,event);
	}	
	

	/** Checks whether the player is signed in to Google Play Games */
	private boolean isSignedIn() {
		// Counts as signed in only when a last account exists and onConnected has set mbGooLogin;
		// onDisconnected clears that flag.
		return GoogleSignIn.getLastSignedInAccount(this) != null && mbGooLogin;
	}
	public void signIn(){
		if( mGoogleSignInClient != null )
			startActivityForResult( mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN );
	}
	public void signOut(){
		if( mGoogleSignInClient != null ) {
			// onDisconnected runs afterwards whatever the outcome, so native code is told sign-in
			// is off even if sign-out failed.
			mGoogleSignInClient.signOut().addOnCompleteListener( this, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {
					if (task.isSuccessful()) {
						Log.d(TAG, "signOut(): success");
					} else {
						handleException(task.getException(), "signOut() failed!");
					}
					onDisconnected();
				}
			});
		}
	}
	public void signInSilently() {
		if( mGoogleSignInClient != null ) {
			mGoogleSignInClient.silentSignIn()
					.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(Task<GoogleSignInAccount> task) {
							if (task.isSuccessful()) {
								onConnected(task.getResult());
							} else {
								onDisconnected();
							}
						}
					});
		}
	}
	public void showLeaderboard() {
		// Relies on mLeaderboardsClient, which only onConnected sets and onDisconnected clears.
		mLeaderboardsClient.getAllLeaderboardsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						try {
							startActivityForResult(intent, ChessMaster.RC_UNUSED);
						} catch (Exception e) {
						}
					}
				})
				.addOnFailureListener( createFailureListener("leaderboards error") );


	}
	public void showAchievement() {
		// Relies on mAchievementsClient, which only onConnected sets and onDisconnected clears.
		mAchievementsClient.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						try {
							startActivityForResult(intent, ChessMaster.RC_UNUSED);
						} catch (Exception e) {
						}
					}
				})
				.addOnFailureListener( createFailureListener("achievements error") );
	}

	private void handleException(Exception e, String details) {
		// Shows a toast only for an ApiException with a non-zero status code and appends the Play
		// Games status name to details; other exceptions produce nothing.
		int status = 0;

		if (e instanceof ApiException) {
			ApiException apiException = (ApiException) e;
			status = apiException.getStatusCode();
		}

		String message = details;

		if (status != 0) {
			message += "(" + GamesClientStatusCodes.getStatusCodeString(status) + ")";
			doToastMessage(message);
		}
	}
	private void onConnected(GoogleSignInAccount googleSignInAccount) {
		// This is a reference comparison: a repeated result for the same account object skips
		// rebuilding the clients and notifying native code again.
		if (mSignedInAccount != googleSignInAccount) {
			mSignedInAccount = googleSignInAccount;
			// update the clients
			mAchievementsClient = Games.getAchievementsClient(this, googleSignInAccount);
			mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);

			GamesClient gamesClient = Games.getGamesClient(this, googleSignInAccount);
			// Lets Play Games popups appear over the GL surface.
			gamesClient.setViewForPopups( getGLSurfaceView() );
			mbGooLogin = true;
			// Tells native code that sign-in is on: byte 0 is J_GOO and byte 1 is one.
			mJniMsg[0] = J_GOO;
			mJniMsg[1] = (byte) 1;
			doneGooPlayMessage( mJniMsg );
			try{
				// Blocks the calling thread for 300 ms after notifying native code; this happens
				// only when a new account is taken.
				Thread.sleep( 300 );
			} catch(Exception e){};
		}

	}
	private void onDisconnected() {
		// Clears sign-in state and both clients, then tells native code that sign-in is off, with
		// byte 1 set to zero.
		mbGooLogin = false;
		mSignedInAccount = null;
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mJniMsg[0] = J_GOO;
		mJniMsg[1] = (byte)0;
		doneGooPlayMessage( mJniMsg );
	}
	private OnFailureListener createFailureListener(final String label) {
		// Wraps handleException so a failed task produces a labelled toast when it carries a
		// status code.
		return new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				handleException(e, label);
			}
		};
	}

	private void errorProc(){
		showGameError();
	}
	void showGameError() {
		Toast.makeText( mAct,"An error occurred while starting the game. " +
						"Please try again.", Toast.LENGTH_LONG
		).show();
	}

	public void leaveRoom(){}
	public void channelChange(){}
	public void startQuickGame(){};
	public void dismissWaitingRoom(){}

	// 양쪽 난수를 비교하여 흑백 결정
	int checkBlackWhite(){
		// Compares the four random bytes in order, local against peer, and returns 1, -1 or 0 at
		// the first difference; e.g. local 5,9 against peer 5,3 returns 1 at byte 2. The bytes are
		// 0 to 126, so signed byte comparison gives the same order as the numbers.
		if( mSendMsg[1] > mRecvMsg[1] ) return 1;
		if( mSendMsg[1] < mRecvMsg[1] ) return -1;
		if( mSendMsg[2] > mRecvMsg[2] ) return 1;
		if( mSendMsg[2] < mRecvMsg[2] ) return -1;
		if( mSendMsg[3] > mRecvMsg[3] ) return 1;
		if( mSendMsg[3] < mRecvMsg[3] ) return -1;
		if( mSendMsg[4] > mRecvMsg[4] ) return 1;
		if( mSendMsg[4] < mRecvMsg[4] ) return -1;
		return 0;
	}

	// 흑백 결정용 난수와 승패를 전송
	void broadcastBlackWhite(){
		// nextInt(127) gives 0 to 126, which fits in a byte without turning negative.
		Random rand = new Random();
		mSendMsg[0] = P_CONFIRM;
		mSendMsg[1] = (byte)rand.nextInt(127);
		mSendMsg[2] = (byte)rand.nextInt(127);
		mSendMsg[3] = (byte)rand.nextInt(127);
		mSendMsg[4] = (byte)rand.nextInt(127);
		// Wins and losses fill bytes 5 to 8 and 9 to 12 in big-endian order, ending exactly at
		// MESSAGE_LEN; e.g. 300 wins become 0,0,1,44.
		byte[] win = con_tobyte( mWin );
		byte[] lose = con_tobyte( mLose );
		System.arraycopy( win, 0, mSendMsg, 5, 4 );
		System.arraycopy( lose, 0, mSendMsg, 9, 4 );
		broadcastMessage();
		// Marks that this side has sent its colour-choice message.
		mbSendConfirm = true;
	}

	void broadcastStart(){
		// Only byte 0 is replaced; bytes 1 to 12 keep whatever the last message left in mSendMsg.
		mThreadType = THREAD_GAME_START;
		mSendMsg[0] = P_START;
		broadcastMessage();
		mbSendConfirm = true;
	}

	void broadcastMessage(){}

	public static void	doPurchase( int chargeIdx){


		// The index is stored before posting so the handler can read it when MSG_CHARGE runs;
		// while billing is disconnected, nothing is posted.
		mAct.mChargeIdx = chargeIdx;
		try {
			if( mAct.mbChargeOk == true ) {
				Message msg = Message.obtain( mAct.mHandler, MSG_CHARGE );
				mAct.mHandler.sendMessage( msg );
			}
		} catch( Exception e ){}
	}
	public static void doRecommand(){
		try {
			// Like the other bridges, any exception here, including one from mAct not yet being
			// set, is caught and dropped.
			Message msg = Message.obtain(mAct.mHandler, MSG_RECOMMAND);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void doInvitationInbox(){
	}

	public static void doSelectPlayers(){
	}

	public static void doGameCall( String value ){
		try {
			// Accepts "image,pid" or "pid"; any other field count returns without posting. The
			// fields are stored before MSG_MOREGAMES is posted so the handler sees them.
			String[] arr = value.split(",");
			if( arr.length == 2 ) {
				mAct.mstrImgFile = arr[0];
				mAct.mstrPid = arr[1];
			}
			else if( arr.length == 1 )
				mAct.mstrPid = arr[0];
			else
				return;

			Message msg = Message.obtain(mAct.mHandler, MSG_MOREGAMES);
			mAct.mHandler.sendMessage( msg );

		} catch(Exception e){}
	}
	public static void doViewBanner(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_CROSSBANNER);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void doAdView( boolean here ){
		try {
			if (here) {
				Message msg = Message.obtain(mAct.mHandler, MSG_AD_ON );
				mAct.mHandler.sendMessage( msg );
			} else {
				Message msg = Message.obtain(mAct.mHandler, MSG_AD_OFF);
				mAct.mHandler.sendMessage( msg );
			}			
		} catch(Exception e){}
	}
	public static void doMiddleAdView( boolean here ){
		try {
			if (here) {
				Message msg = Message.obtain(mAct.mHandler, MSG_MIDDLEAD_ON );
				mAct.mHandler.sendMessage( msg );
			} else {
				Message msg = Message.obtain(mAct.mHandler, MSG_MIDDLEAD_OFF);
				mAct.mHandler.sendMessage( msg );
			}			
		} catch(Exception e){}
	}	
	public static void doFullAdView(int num){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_FULLAD );
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void doHome(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_HOME);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void doShare(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_SHARE);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void doExit(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_EXIT);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	
	/**구글 통신 **/
	public static void	doGooPlayLogIn(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GOOLOGIN);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doMultiPlayRoomEnter(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_MULTI);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doBroadCastStart(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_BROADCASTSTART);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doReMutlPlayStart(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMESTART);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	
	public static void	doMutlPlayEnd(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMEEND);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doMultiPlayDelayEnd(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMEEND);
			// Posts the same MSG_GAMEEND as doMutlPlayEnd, but one second later.
			mAct.mHandler.sendMessageDelayed( msg, 1000 );
		} catch(Exception e){}
	}
	public static void	doPieceMove( int x, int y, int nextX, int nextY ){
		// Fills only bytes 0 to 4 of mTmpSendMsg: type, source x and y, then target x and y, each
		// cut to a byte. These writes are outside the try, so an unset mAct throws to the caller.
		mAct.mTmpSendMsg[ 0 ] 	= mAct.P_MOVE;
		mAct.mTmpSendMsg[ 1 ] = (byte)x;
		mAct.mTmpSendMsg[ 2 ] = (byte)y;
		mAct.mTmpSendMsg[ 3 ] = (byte)nextX;
		mAct.mTmpSendMsg[ 4 ] = (byte)nextY;
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_PIECEMOVE);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doPromotion( int type ){
		mAct.mTmpSendMsg[ 0 ] 	= mAct.P_PROMOTION;
		// Byte 0 marks a promotion and byte 1 carries the type passed in from native code.
		mAct.mTmpSendMsg[ 1 ] = (byte)type;
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_PROMOTION);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doMutiPlayResult(	int win,
										int lose, 
										int check,
										int pawn,
										int knight,
										int bishop,
										int rook,
										int queen,
										int enpassant,
										int casting,
										int promotion,
										int stalemate,
										int draw,
										boolean m_bPerfectWin,
										boolean m_bPerfectLose,
										boolean m_bFastWin){
		// Resets the per-game counters before filling them from this result.
		for( int i = 0; i < mAct.m_aCount.length; i++ )
			mAct.m_aCount[i] = 0;
		
		// A win count above the stored one marks this game as a win for MSG_GAMERESULT; e.g.
		// stored 4 and reported 5 sets mbUpdateWin.
		if( mAct.mWin <  win ){
			mAct.mbUpdateWin = true;
		}		
		mAct.mWin =  win;
		mAct.mLose = lose;

		// Check and piece counts are kept as reported. The rule counters below are clamped to 0 or
		// 1, so one game adds at most one en passant, castling, promotion, stalemate or draw to
		// the totals.
		mAct.m_aCount[mAct.CNT_CHECK ] = check;
		mAct.m_aCount[mAct.CNT_PAWN ] = pawn;
		mAct.m_aCount[mAct.CNT_KNIGHT ] = knight;
		mAct.m_aCount[mAct.CNT_BISHOP ] = bishop;
		mAct.m_aCount[mAct.CNT_ROOK ] = rook;
		mAct.m_aCount[mAct.CNT_QUEEN ] = queen;
		mAct.m_aCount[mAct.CNT_ENPASS ] = (enpassant <= 0) ? 0 : 1;
		mAct.m_aCount[mAct.CNT_CAST  ] = (casting <= 0) ? 0 : 1;
		mAct.m_aCount[mAct.CNT_PROM   ] = (promotion <= 0) ? 0 : 1;
		mAct.m_aCount[mAct.CNT_STALEM ] = ( stalemate <= 0) ? 0 : 1;
		mAct.m_aCount[mAct.CNT_DRAW   ] = ( draw <= 0) ? 0 : 1;
		
		// The totals grow here, before the handler saves them.
		for( int i = 0; i < mAct.m_aTotalCnt.length; i++ )
			mAct.m_aTotalCnt[i] += mAct.m_aCount[i];
		
		mAct.m_bPerfectWin = m_bPerfectWin;
		mAct.m_bPerfectLose = m_bPerfectLose;
		mAct.m_bFastWin = m_bFastWin;
		
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GAMERESULT);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}
	}
	public static void	doLeaderboards(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_LEADERBOARD);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}		
	}	
	public static void	doAchievement(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_ACHIEVEMENT);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}		
	}		
	
	public static void	doGooPlayLogOut(){
		try {
			Message msg = Message.obtain(mAct.mHandler, MSG_GOOLOGOUT);
			mAct.mHandler.sendMessage( msg );
		} catch(Exception e){}			
	}
	public static void  doGooanalytics( String where ) {
	}
	public static void doToastMessage( final String message ){
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText( mAct,message, Toast.LENGTH_LONG).show();
			}
		});
		
	}
	
	
	private static class MyHandler extends Handler {
		private final WeakReference<ChessMaster> mActivity;

		public MyHandler(ChessMaster activity) {
			mActivity = new WeakReference<ChessMaster>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			// The handler holds the activity weakly; once the activity is gone, messages go
			// straight to the base handler.
			ChessMaster act = mActivity.get();
			if( act != null ){
				try {
					// All cases run inside one try, so an exception in any case is caught and
					// discarded.
					switch (msg.what) {
					case MSG_RECOMMAND:
						Intent recommandAppIntent =  callShop.shopHomepageGoogle(act);
						if(recommandAppIntent != null) {
							act.startActivity(recommandAppIntent);
						}
						break;						
					case MSG_CHARGE:
						// Starts the purchase for the product chosen earlier by doPurchase.
						PaymentManager.getInstance( act ).purchase( Constants.GOOGLE_CHARGE_CODE[act.mChargeIdx] );
						break;
					case MSG_PREMIUM:
						Intent premiumIntent = callShop.shopProductGoogle("com.evvolia.chess.wgmf" );						
						act.startActivity( premiumIntent );
						break;
					case MSG_MOREGAMES:

						Intent moreGamesIntent = callShop.shopProductGoogle( act.mstrPid );
						act.startActivity(moreGamesIntent);

						break;
					case MSG_MULTI:
						act.startQuickGame();
						break;
					case MSG_CHANNEL:
						act.channelChange();
						break;
					case MSG_BROADCASTSTART:
						act.broadcastStart();
						break;
					case MSG_GAMESTART:

						act.broadcastStart();
						break;
					case MSG_GAMEEND:

						act.leaveRoom();
						break;

					case MSG_PIECEMOVE:
					case MSG_PROMOTION:
						// Copies all 13 bytes of the buffer filled by native code into the
						// outgoing buffer on this thread, then sends it.
						System.arraycopy( act.mTmpSendMsg, 0, act.mSendMsg, 0, act.MESSAGE_LEN );
						act.broadcastMessage();
						break;
					case MSG_GAMERESULT:
						// Counts one more online game, then saves the record in the same 14-field
						// layout that onCreate reads.
						act.mVs++;
						{
							int win 		= act.mWin;
							int lose 		= act.mLose;
							int vs 			= act.mVs;		
							int check 		= act.m_aTotalCnt[act.CNT_CHECK];
							int pawn 		= act.m_aTotalCnt[act.CNT_PAWN];
							int knight 		= act.m_aTotalCnt[act.CNT_KNIGHT];
							int bishop 		= act.m_aTotalCnt[act.CNT_BISHOP];
							int rook 		= act.m_aTotalCnt[act.CNT_ROOK];
							int queen 		= act.m_aTotalCnt[act.CNT_QUEEN];
							int enPassant 	= act.m_aTotalCnt[act.CNT_ENPASS ];								
							int castling 	= act.m_aTotalCnt[act.CNT_CAST];
							int promotion 	= act.m_aTotalCnt[act.CNT_PROM];
							int staleMate 	= act.m_aTotalCnt[act.CNT_STALEM];
							int draw 		= act.m_aTotalCnt[act.CNT_DRAW];
						
							String win_lose =   win  			+ "," + 
												lose 			+ "," + 
												vs   			+ "," +
												check 			+ "," +
												pawn 			+ "," +
												knight 			+ "," +
												bishop 			+ "," +
												rook 			+ "," +
												queen 			+ "," +
												enPassant 		+ "," +
												castling 		+ "," +
												promotion 		+ "," +
												staleMate 		+ "," +
												draw;
						
							SharedPreferences.Editor editor = act.getSharedPreferences( act.mPackageName, MODE_PRIVATE).edit();
							editor.putString( act.mPackageName, win_lose );
							// commit writes synchronously, so the record is stored before any
							// achievement call is made.
							editor.commit();
							
							
							// Achievement and leaderboard updates run only when signed in; the
							// record above is saved either way.
							if( act.isSignedIn() == true ) {
								// Each capped achievement is incremented only while its total is
								// within the cap and this game added to it. For example, with 98
								// checks before and 3 now, the total is already 101, over 100, so
								// the increment is skipped.
								if( act.mVs <= 100 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_vs_100_online_only), 1);
								if( act.m_aTotalCnt[act.CNT_CHECK] <= 100 && act.m_aCount[act.CNT_CHECK] > 0)
									act.mAchievementsClient.increment( act.getString(R.string.achievement_check_100_online_only), act.m_aCount[act.CNT_CHECK]);							
								
								if( act.m_aTotalCnt[act.CNT_PAWN] <= 100 && act.m_aCount[act.CNT_PAWN] > 0)
									act.mAchievementsClient.increment( act.getString(R.string.achievement_pawn_100_online_only), act.m_aCount[act.CNT_PAWN] );							
								if( act.m_aTotalCnt[act.CNT_KNIGHT] <= 100 && act.m_aCount[act.CNT_KNIGHT] > 0)
									act.mAchievementsClient.increment( act.getString(R.string.achievement_knight_100_online_only), act.m_aCount[act.CNT_KNIGHT] );							
								if( act.m_aTotalCnt[act.CNT_BISHOP] <= 100 && act.m_aCount[act.CNT_BISHOP] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_bishop_100_online_only), act.m_aCount[act.CNT_BISHOP] );							
								if( act.m_aTotalCnt[act.CNT_ROOK] <= 100 && act.m_aCount[act.CNT_ROOK] > 0)
									act.mAchievementsClient.increment( act.getString(R.string.achievement_rook_100_online_only), act.m_aCount[act.CNT_ROOK] );							
								if( act.m_aTotalCnt[act.CNT_QUEEN] <= 100 && act.m_aCount[act.CNT_QUEEN] > 0)
									act.mAchievementsClient.increment( act.getString(R.string.achievement_queen_100_online_only), act.m_aCount[act.CNT_QUEEN] );							
								
								// Two tiers: totals 1 to 5 advance the 5-step achievement, a total
								// of exactly 5 reveals the 10-step one, and totals 6 to 15 advance
								// that one by one per game.
								if( act.m_aTotalCnt[act.CNT_ENPASS] <= 5 && act.m_aCount[act.CNT_ENPASS] > 0 ){
									act.mAchievementsClient.increment( act.getString(R.string.achievement_enpassant_5_online_only), 1 );							
									if( act.m_aTotalCnt[act.CNT_ENPASS] == 5 )
										act.mAchievementsClient.reveal( act.getString(R.string.achievement_enpassant_10_online_only) );
								}
								else if( act.m_aTotalCnt[act.CNT_ENPASS] <= 15 && act.m_aCount[act.CNT_ENPASS] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_enpassant_10_online_only), 1 );
																
								if( act.m_aTotalCnt[act.CNT_CAST] <= 5 && act.m_aCount[act.CNT_CAST] > 0 ){
									act.mAchievementsClient.increment( act.getString(R.string.achievement_castling_5_online_only), 1 );							
									if( act.m_aTotalCnt[act.CNT_CAST] == 5 )
										act.mAchievementsClient.reveal( act.getString(R.string.achievement_castling_10_online_only) );									
								}
								else if( act.m_aTotalCnt[act.CNT_CAST] <= 15 && act.m_aCount[act.CNT_CAST] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_castling_10_online_only), 1 );									
								
								if( act.m_aTotalCnt[act.CNT_PROM] <= 5 && act.m_aCount[act.CNT_PROM] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_promotion_5_online_only), act.m_aCount[act.CNT_PROM] );
								
								if( act.m_aTotalCnt[act.CNT_STALEM] <= 5 && act.m_aCount[act.CNT_STALEM] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_stalemate_5_online_only), act.m_aCount[act.CNT_STALEM] );
								
								if( act.m_aTotalCnt[act.CNT_DRAW] <= 5 && act.m_aCount[act.CNT_DRAW] > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_draw_5_online_only), act.m_aCount[act.CNT_DRAW] );								
								
								// Sums the pawn to queen totals and this game's counts, without
								// checks; the shared achievement grows by this game's count while
								// the total stays at or under 10000.
								int totalCheckCnt = act.m_aTotalCnt[act.CNT_PAWN] + 
													act.m_aTotalCnt[act.CNT_KNIGHT] + 
													act.m_aTotalCnt[act.CNT_BISHOP] + 
													act.m_aTotalCnt[act.CNT_ROOK] + 
													act.m_aTotalCnt[act.CNT_QUEEN];
								int nowCheckCnt = act.m_aCount[act.CNT_PAWN] + 
										act.m_aCount[act.CNT_KNIGHT] + 
										act.m_aCount[act.CNT_BISHOP] + 
										act.m_aCount[act.CNT_ROOK] + 
										act.m_aCount[act.CNT_QUEEN];
								if( totalCheckCnt <= 10000 && nowCheckCnt > 0 )
									act.mAchievementsClient.increment( act.getString(R.string.achievement_all_10000_online_only), nowCheckCnt );
								
								if( act.m_bPerfectWin == true )
									act.mAchievementsClient.unlock( act.getString(R.string.achievement_perfect_win_online_only) );								
								if( act.m_bPerfectLose == true )
									act.mAchievementsClient.unlock( act.getString(R.string.achievement_perfect_lose_online_only) );								
								if( act.m_bFastWin == true )
									act.mAchievementsClient.unlock( act.getString(R.string.achievement_40move_win_online_only) );								
								
								// A game that raised mWin submits the new total and extends the
								// streak; any other game resets the streak. Win milestones unlock
								// only on an exact match, e.g. 5, 10 or 50.
								if( act.mbUpdateWin == true ){
									act.mbUpdateWin = false;
									act.mStraightWin++;
									
									act.mLeaderboardsClient.submitScore(act.getString(R.string.leaderboard_win), act.mWin );
									
									if( act.mWin == 5 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_5_online_only) );
									else if( act.mWin == 10 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_10_online_only) );
									else if( act.mWin == 50 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_50_online_only) );
									else if( act.mWin == 100 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_100_online_only) );
									else if( act.mWin == 1000 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_1000_online_only) );
									else if( act.mWin == 10000 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_win_10000_online_only) );
									
									if( act.mStraightWin == 5 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_5only_win_online_only) );
									else if( act.mStraightWin == 10 )
										act.mAchievementsClient.unlock( act.getString(R.string.achievement_10only_win_online_only) );
								}
								else {
									act.mStraightWin = 0;									
								}
								
							}
						}
						
						break;
							
					case MSG_GOOLOGIN:
						act.signIn();
						break;
										
						
					case MSG_PING: {
						act.broadcastPing();
					} break;
						
					case MSG_AD_ON:
							if( act.mAdmob != null ) {
								act.mAdmob.admobsView(true, false, false);
						}
						break;
						
					case MSG_AD_OFF:
							if( act.mAdmob != null ) {
								act.mAdmob.admobsView(false, false, false);
						}						
						break;							
					
					case MSG_MIDDLEAD_OFF:
						// Middle-ad messages do nothing on screens 700 px tall or less, where
						// mDlgDH is 0.
						if( act.mDlgDH > 0 && act.mAdmob != null )
							act.mAdmob.admobsView(true, false, false );
						break;							
							
					case MSG_MIDDLEAD_ON:
						if( act.mDlgDH > 0 && act.mAdmob != null )
							act.mAdmob.admobsView( false, true, false );
						break;

					case MSG_FULLAD:
							if( act.mAdmob != null ) {
								act.mAdmob.admobsView(false, false, true);
						}
						break;
					case MSG_HOME:
						Intent homeIntent = callShop.shopHomepageGoogle(act);
						act.startActivity(homeIntent);
						
						break;
							
					case MSG_SHARE: {
						// Shares the app name and the Play Store page for this package through the
						// system chooser.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, act.getString(R.string.app_name));
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								"\n\nhttps://play.google.com/store/apps/details?id=" + act.getPackageName() + "\n");
						act.startActivity(Intent.createChooser(shareIntent, "Share via"));
					}
					break;
					
					// 구글 로그아웃
					case MSG_GOOLOGOUT: {
						// Native code is told at once that sign-in is off; signOut's completion
						// then calls onDisconnected, which sends the same notice again.
						act.signOut();
						act.mJniMsg[0] = act.J_GOO;
						act.mJniMsg[1] = (byte) 0;
						doneGooPlayMessage( act.mJniMsg );
					}
					break;

					case MSG_LEADERBOARD:
						act.showLeaderboard();
						break;
						
					case MSG_ACHIEVEMENT:
						act.showAchievement();
						break;
	
						
					case MSG_EXIT:

						// Releases billing, if it was initialized, and the ads; this case does not
						// finish the activity.
						if (PaymentManager.bInitialized) {
							PaymentManager.getInstance(act).destroy();
						}
						if (act.mAdmob != null) {
							act.mAdmob.destroy();
						}

						break;
					} // end of switch
				} // end of try 
				catch( Exception e){
				};
			}//end of if
			
			// Called for every message, whether or not a case handled it.
			super.handleMessage(msg);
		}
	}
	
	public void setUserWinLose( String win_lose ){
		// Merges a record in the saved 14-field layout into the current one, keeping the larger
		// value of each field, then saves it and reports wins and losses.
		int[] aCnt = new int[m_aTotalCnt.length];
		try {
			// Empty input, or a field count other than 14, returns without saving or reporting to
			// native code.
			if( win_lose.length() == 0 )
				return;
			String[] aTmp = win_lose.split(",");
			if( aTmp.length != 14 )
				return;
			// Every field is parsed before any is assigned, so a bad number leaves the record
			// unchanged; the win and loss report after the catch still runs.
			int win 		= Integer.parseInt(aTmp[0]);
			int lose 		= Integer.parseInt(aTmp[1]);
			int vs 			= Integer.parseInt(aTmp[2]);
			for( int i = 0; i < m_aTotalCnt.length; i++ )
				aCnt[i] = Integer.parseInt( aTmp[ 3 + i ] );
			// Example: local 10 wins and 2 losses merged with incoming 8 wins and 5 losses gives
			// 10 wins and 5 losses.
			if( mWin < win ) mWin = win;
			if( mLose < lose ) mLose = lose;
			if( mVs < vs ) mVs = vs;
			
			for( int i = 0; i < m_aTotalCnt.length; i++ ){
				if( m_aTotalCnt[i] < aCnt[i] )
					m_aTotalCnt[i] = aCnt[i];
			}
			
			String strFull = 	mWin + "," + 
								mLose + "," + 
								mVs + "," + 
								m_aTotalCnt[CNT_CHECK] + "," + 
								m_aTotalCnt[CNT_PAWN] + "," + 
								m_aTotalCnt[CNT_KNIGHT] + "," + 
								m_aTotalCnt[CNT_BISHOP] + "," + 
								m_aTotalCnt[CNT_ROOK] + "," + 
								m_aTotalCnt[CNT_QUEEN] + "," + 
								m_aTotalCnt[CNT_ENPASS] + "," + 
								m_aTotalCnt[CNT_CAST] + "," + 
								m_aTotalCnt[CNT_PROM] + "," + 
								m_aTotalCnt[CNT_STALEM] + "," + 
								m_aTotalCnt[CNT_DRAW];
		
			SharedPreferences.Editor editor = this.getSharedPreferences( mPackageName, MODE_PRIVATE ).edit();
			editor.putString( mPackageName, strFull );
			editor.commit();
		} catch(Exception e){}
		
		doneGooPlayWinLose(mWin,mLose);
	}
	
	void broadcastPing(){
		// Only byte 0 changes; the rest of mSendMsg keeps the previous message.
		mSendMsg[0] = P_PING;
		broadcastMessage();
	}

	public static void ump_showPrivacyOptions(){
		try {
			// Consent calls go to the Admob helper when it exists; without it, or on any
			// exception, the boolean queries below return false.
			Admob admob = mAct.mAdmob;
			if( admob != null ){
				admob.showPrivacyOptions();
			}
		} catch( Exception e ){}
	}
	public static void ump_consentRequest(){
		try {
			Admob admob = mAct.mAdmob;
			if( admob != null ){
				admob.consentRequest();
			}
		} catch( Exception e ){}
	}
	public static boolean ump_getConsentProcessEnd(){
		try {
			Admob admob = mAct.mAdmob;
			if( admob != null ){
				return admob.getConsentProcessEnd();
			}
		} catch( Exception e ){}
		return false;
	}	
	public static boolean ump_getConsentOn(){
		try {
			Admob admob = mAct.mAdmob;
			if( admob != null ){
				return admob.getConsentOn();
			}
		} catch( Exception e ){}
		return false;
	}

	/****[ JNI 편의 함수 ]****/
	static final int con_makeint( byte A, byte B, byte C, byte D ){ return ((A&0xFF)) << 24 | ((B&0xFF))<< 16 | (((C)&0xFF))<< 8 | ((D)&0xFF); }
	/**
	 * Splits an int into four big-endian bytes, the inverse of con_makeint, which masks each byte
	 * with 0xFF so negative bytes do not spread sign bits; e.g. -1 becomes four bytes of 0xFF.
	 */
	static final byte[] con_tobyte( int value ){
		byte[] buf = new byte[4];
		buf[0] = (byte)( ( value & 0xff000000) >>> 24);
		buf[1] = (byte)( ( value & 0x00ff0000) >>> 16);
		buf[2] = (byte)( ( value & 0x0000ff00) >>> 8);
		buf[3] = (byte)( ( value & 0x000000ff) );
		return buf;
	}


}
