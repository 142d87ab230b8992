/*
 * Sends one billing record for an in-app charge to a log server over a raw TCP socket, on a
 * background thread so the caller never blocks. A static sendLog call stores its arguments in a
 * new instance and starts its run method, which connects, builds a 32-byte record from the phone
 * number, game ID, charge code and amount, XOR-masks it and sends it. Before sending, sendData and
 * androidMakeDataPacket each put a 4-byte prefix in front of the record. Failures only show up as
 * debug logs and toasts when the test flag is set.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 빌링로그 전송을 수행함.
 */
public class BillLog implements Runnable {
	
	/**
	 * Each header is three ASCII characters copied into a four-byte header slot, so the fourth
	 * byte of the sent packet stays zero.
	 */
	private static final String BILL_HEADER_SKT         = "MXS";
	private static final String BILL_HEADER_KT          = "MXK";
	private static final String BILL_HEADER_LGU         = "MXL";
	private static final String BILL_HEADER_GOOGLE      = "MXG";
	
	private static final int ANDROID_HEADER_SIZE		   = 4;
	
	/**
	 * Record layout: phone 12, game kind 4, bill code 12 and money 4, which adds up to the 32-byte
	 * record.
	 */
	private static final int SENDPACKET_SIZE            = 32;
	private static final int SENDPACKET_HEADER_SIZE     = 4;
	private static final int SENDPACKET_PHONE_SIZE      = 12;
	private static final int SENDPACKET_GAMEKIND_SIZE   = 4;
	private static final int SENDPACKET_BILLCODE_SIZE   = 12;
	private static final int SENDPACKET_BILLMONEY_SIZE  = 4;
	private static final int SENDPACKET_DATA_SIZE       = 4;
	
	/**
	 * These platform ids pick the header in androidMakeDataPacket; any other value leaves all four
	 * header bytes zero.
	 */
	public static final int SKT                        = 0;
	public static final int KT                         = 1;
	public static final int LGU                        = 2;
	public static final int GOOGLE					   = 3;
	
	private static final int SND_ONEPACKET_LEN         = 10240;
	/**
	 * Read timeout of 60 seconds, applied to the socket in connect.
	 */
	private static final int TIMEOUT                   = 1000 * 60;
	
	private Activity mAct = null;
	
    private String mUrl;
    private int mPort;
    private String mGameID;
    private String mChargeCode;
    private int mMoney;
    private int mPlatformId;
    private boolean mIsTest;
    
	private InetAddress serverAddr;
	private Socket socket = null;
	private BufferedInputStream bis = null;
	private BufferedOutputStream bos = null;
	
	public static final String DEBUGTAG = BillLog.class.getSimpleName();
	private boolean bConnected;

	/**
	 * 빌링로그를 전송함.
	 */
	public static void sendLog(
			Activity pAct, 
			String url, 
			int port,
			String pGameID, 
			String pChargeCode, 
			int pMoney, 
			int pPlatform, 
			boolean bTest) {
		
		// Every call gets its own instance and thread, so concurrent sends share no socket or
		// fields, and the method returns before anything is sent.
		BillLog billLog = new BillLog();
		billLog.mAct = pAct;
	    billLog.mUrl = url;
	    billLog.mPort = port;
	    billLog.mGameID = pGameID;
	    billLog.mChargeCode = pChargeCode;
	    billLog.mMoney = pMoney;
	    billLog.mPlatformId = pPlatform;
	    billLog.mIsTest = bTest;
	    billLog.bConnected = false;
		new Thread(billLog).start();
	}
	
	/**
	 * 빌링로그를 전송함.
	 */
	public static void sendLog(
			Activity pAct, 
			String pGameID, 
			String pChargeCode, 
			int pMoney, 
			int pPlatform, 
			boolean bTest) {
		
		BillLog billLog = new BillLog();
		billLog.mAct = pAct;
	    // Fixed host; the test flag picks port 34599 and otherwise 34500.
	    billLog.mUrl = "billlog.example";
	    if(bTest) {
	    	billLog.mPort = 34599;
	    } else {
	    	billLog.mPort = 34500;
	    }
	    billLog.mGameID = pGameID;
	    billLog.mChargeCode = pChargeCode;
	    billLog.mMoney = pMoney;
	    billLog.mPlatformId = pPlatform;
	    billLog.mIsTest = bTest;
	    billLog.bConnected = false;
		new Thread(billLog).start();
	}

	/**
	 * Resolves the host, opens the socket and wraps both streams; bConnected becomes true only
	 * once all of that succeeds. Any failure closes what was opened and throws a bare Exception,
	 * so callers see no cause.
	 */
	private void connect() throws Exception {
		try {
		    serverAddr = InetAddress.getByName(mUrl);
		} catch (UnknownHostException e) {
			if(mIsTest) Log.d(DEBUGTAG, "UnknownHostException : "+e);
			if(mIsTest) ShowToast(mAct, "UnknownHostException");
			throw new Exception();
		}
	   
	    try {
	    	socket = new Socket(serverAddr, mPort);	    	
	    	socket.setSoTimeout(TIMEOUT);
	    	
	    	bis = new BufferedInputStream(socket.getInputStream());
	        bos = new BufferedOutputStream(socket.getOutputStream());
	        
	        bConnected = true;
	        
	        if(mIsTest) Log.d(DEBUGTAG, "connect OK");
	    } catch (Exception e) {
	    	disconnect();
	    	if(mIsTest) Log.d(DEBUGTAG, "connect ERROR : "+e);
	    	if(mIsTest) ShowToast(mAct, "연결에러");
	    	throw new Exception();
	    }
	}
	
	/**
	 * Clears bConnected first, so sendData, readData and rcvData become no-ops. The streams and
	 * socket are set to null even when a close throws, so calling it again does nothing.
	 */
	protected void disconnect() {
		bConnected = false;
		try { 
			if(bis!=null) bis.close();
			if(bos!=null) bos.close();
			if(socket!=null) socket.close();
		} catch (IOException e) {
		} finally {
			bis = null;
			bos = null;
			socket = null;
			
			if(mIsTest) Log.d(DEBUGTAG, "disconnect");
		}
	}
	
	/**
	 * Prepends the 4-byte platform header to the first nDataLength bytes of Datapacket; the result
	 * is nDataLength + 4 bytes long.
	 */
	private byte[] androidMakeDataPacket(byte[] Datapacket, int nDataLength) throws Exception {	

		byte[] Sendpacket = new byte[ nDataLength + SENDPACKET_HEADER_SIZE ];
		
		for(int i = 0 ; i < (nDataLength + SENDPACKET_HEADER_SIZE) ; i++) Sendpacket[i] = 0;
		
		try {
			if(mPlatformId == SKT) { if(mIsTest) Log.d(DEBUGTAG, "MXS"); System.arraycopy(BILL_HEADER_SKT.getBytes(), 0, Sendpacket, 0, BILL_HEADER_SKT.length()); }
			if(mPlatformId == KT)  { if(mIsTest) Log.d(DEBUGTAG, "MXK"); System.arraycopy(BILL_HEADER_KT.getBytes(), 0, Sendpacket, 0, BILL_HEADER_KT.length()); }
			if(mPlatformId == LGU) { if(mIsTest) Log.d(DEBUGTAG, "MXL"); System.arraycopy(BILL_HEADER_LGU.getBytes(), 0, Sendpacket, 0, BILL_HEADER_LGU.length()); }
			if(mPlatformId == GOOGLE) { if(mIsTest) Log.d(DEBUGTAG, "MXG"); System.arraycopy(BILL_HEADER_GOOGLE.getBytes(), 0, Sendpacket, 0, BILL_HEADER_GOOGLE.length()); }
			System.arraycopy(Datapacket, 0, Sendpacket, SENDPACKET_HEADER_SIZE, nDataLength); 
			return Sendpacket;
		} catch(Exception e) {
			throw new Exception();
		}
	}	
	
	/**
	 * Frames buf as a 4-byte big-endian length plus the data, then adds the platform header. For
	 * the 32-byte record that is 4 + 4 + 32 = 40 bytes on the wire. Nothing is written if not
	 * connected.
	 */
	private void sendData(byte[] buf) throws Exception {
		
		int cur = 0;
		
		byte[] sndbuf = new byte[SENDPACKET_DATA_SIZE + buf.length];
		
		if(bConnected) {
			try {
				System.arraycopy(con_tobyte(buf.length), 	0, sndbuf, 0, SENDPACKET_DATA_SIZE);
				System.arraycopy(buf, 0, sndbuf, SENDPACKET_DATA_SIZE, buf.length);
				
				byte[] sndSKBuf = androidMakeDataPacket(sndbuf, sndbuf.length);

				while(cur < sndSKBuf.length) {
					// Full 10240-byte chunks are written while more than one chunk remains; a tail
					// of exactly 10240 bytes goes through the else branch, so cur ends exactly at
					// the length.
					if(cur < sndSKBuf.length - SND_ONEPACKET_LEN) {
						bos.write( sndSKBuf, cur, SND_ONEPACKET_LEN );
						cur += SND_ONEPACKET_LEN;
					} else {
						bos.write( sndSKBuf, cur, sndSKBuf.length - cur );
						cur = sndSKBuf.length;
					}
					
					bos.flush();

				}
				
			    if(mIsTest) Log.d(DEBUGTAG, "sendData lenght : " + sndSKBuf.length + " OK");
			} catch (Exception e) {
				disconnect();
				if(mIsTest) Log.d(DEBUGTAG, "send ERROR : " + e);
				if(mIsTest) ShowToast(mAct, "전송에러");				
				throw new Exception();
			}	
		}
	}
	
	/**
	 * Reads a header-sized block, then a 4-byte length, then that many body bytes; returns null
	 * without reading when not connected.
	 */
	private byte[] readData() throws Exception {
		
		int rcvLen = 0;
		byte[] rcvBuf = null;
		byte[] rcvTempBuf = null;
		
		if(bConnected) {
			try {
				rcvLen = ANDROID_HEADER_SIZE;
				// the first header-sized block is read and discarded; the length comes from the second
				rcvData(rcvLen);
				rcvTempBuf = rcvData(rcvLen);
			
				// Decoded big-endian, e.g. 00 00 00 20 gives 32 bytes to read next.
				rcvLen = con_makeint(rcvTempBuf);
				rcvBuf = rcvData(rcvLen);
			
			} catch (Exception e) {
				rcvBuf = null;
				rcvTempBuf = null;
				if(mIsTest) Log.d(DEBUGTAG, "read ERROR : " + e + "Don't Worry This Error is Expected !!");
				throw new Exception();
			}
		}
		
		return rcvBuf;
	}
	
	/**
	 * Loops until exactly len bytes are buffered, because one read may return fewer; a read of 0,
	 * end of stream (-1) or a timeout makes it throw.
	 */
	private byte[] rcvData(int len) throws Exception {
		byte[] rcvBuf = new byte[len];
		int total = 0, ret;
		
		if(bConnected) {
			while (total < len) {
				try {
					ret = bis.read(rcvBuf, total, len - total);				
					if (ret == 0)
						throw new Exception();
					else if(ret == -1)
						throw new Exception();
					else 
						total += ret;
				} catch (Exception e) {
					rcvBuf = null;
					throw new Exception();
				}	
			}
			
			return rcvBuf;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Runs on the thread started by sendLog: connect, build and mask the record, send, then always
	 * disconnect in finally.
	 */
	public void run() {
		byte[] sndbuf = new byte[SENDPACKET_SIZE];
		
		try {
			connect();
			
			String phoneno = getPhoneNumber(mAct);
			
			// The phone number is always 11 characters, so it fills bytes 0–10 and byte 11 stays
			// zero.
			System.arraycopy(phoneno.getBytes(), 0, sndbuf, 0, phoneno.getBytes().length);
			// Exactly four bytes are copied, so a game ID shorter than four bytes makes arraycopy
			// throw and the send fails.
			System.arraycopy(mGameID.getBytes(), 0, sndbuf, SENDPACKET_PHONE_SIZE, SENDPACKET_GAMEKIND_SIZE);
			// The charge code goes to offset 16 and should fit the 12-byte bill-code field.
			System.arraycopy(mChargeCode.getBytes(), 0, sndbuf, (SENDPACKET_PHONE_SIZE + SENDPACKET_GAMEKIND_SIZE), mChargeCode.getBytes().length);
			// The amount goes to bytes 28–31, e.g. 1000 becomes 00 00 03 E8.
			System.arraycopy(con_tobyte(mMoney), 0, sndbuf, (SENDPACKET_PHONE_SIZE + SENDPACKET_GAMEKIND_SIZE + SENDPACKET_BILLCODE_SIZE), SENDPACKET_BILLMONEY_SIZE);
			
			// mask the payload before sending
			for(int i = 0 ; i < SENDPACKET_SIZE ; i++) sndbuf[i] ^= (byte)(109 & 0xFF);
			
			sendData(sndbuf);
			if(mIsTest) ShowToast(mAct, "Send Log Success!!");
			if(mIsTest) Log.d(DEBUGTAG, "Send LOG SUCCESS");
		} catch (Exception e) {
			if(mIsTest) ShowToast(mAct, "Send Log FAILED!!");
			if(mIsTest) Log.d(DEBUGTAG, "Send LOG ERROR : " + e);
		} finally {
			// Disconnecting here also clears bConnected, so the read loop below only runs while a
			// connection is still open.
			disconnect();
		}
		
		while(bConnected) {
			try {
				readData();
			} catch (Exception e) {
			} finally {
				disconnect();
			}
		}
	}

	// big-endian int to bytes
	private static final byte[] con_tobyte (int n) {
		// Each byte is masked out and shifted down, e.g. 0x12345678 gives 12 34 56 78.
		byte[] b = {
					(byte)((0xff000000 & n) >>> 24),
					(byte)((0x00ff0000 & n) >>> 16),
					(byte)((0x0000ff00 & n) >>> 8),
					(byte)((0x000000ff & n))
				};
		return b;
	}
	
	/**
	 * The & 0xFF stops negative bytes from sign-extending, so FF FF FF FE gives -2 and 00 00 03 E8
	 * gives 1000.
	 */
	private static final int con_makeint (byte b1, byte b2, byte b3, byte b4) {
		int n1 = b1 & 0xFF;
		int n2 = b2 & 0xFF;
		int n3 = b3 & 0xFF;
		int n4 = b4 & 0xFF;
		return (n1 << 24) | (n2 << 16) | (n3 << 8) | (n4);
	}
	
	/**
	 * Only the first four bytes are used; a shorter array throws.
	 */
	private static final int con_makeint (byte[] b) {
		return con_makeint(b[0], b[1], b[2], b[3]);
	}
	
	/**
	 * Returns an 11-character number: a leading "0" plus the last ten characters of the line-1
	 * number. Needs the phone-state permission; without it the lookup throws, which is reported
	 * and rethrown.
	 */
	private String getPhoneNumber(Context context) throws Exception{
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = "";
		
		try { 
			if(tMgr.getLine1Number() != null) {
				phoneNumber = tMgr.getLine1Number();
				phoneNumber.replaceFirst("\\+[8][2]", "0");
			}
			// A null or short number becomes ten zeros, giving "00000000000"; "01012345678" keeps
			// its last ten digits, "1012345678", and becomes "01012345678" again.
			if(phoneNumber.length() < 10) phoneNumber = "0000000000";
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 10, phoneNumber.length());
			phoneNumber = "0" + phoneNumber;
		} catch(Exception e) {
			if(mIsTest) Log.d(DEBUGTAG, "Phone Number ERROR : " + phoneNumber);
			if(mIsTest) ShowToast(mAct, "전화번호획득에러 \nREAD_PHONE_STATE 퍼미션을 추가하세요.");
			throw new Exception();
		}
		
		if(mIsTest) Log.d(DEBUGTAG, "Phone Number : " + phoneNumber);
		return phoneNumber;
	}	 
	
	/**
	 * Posts to the UI thread because run executes on a worker thread; the toast is built on mAct,
	 * not on the context argument.
	 */
	private void ShowToast(Context context, String str) {		
		mAct.runOnUiThread(new Runnable() {
	        public void run() {
	    	    	Toast toast = Toast.makeText(mAct , str, Toast.LENGTH_SHORT);
	    	    	toast.show();
	        }
	    });
	}
	
}
