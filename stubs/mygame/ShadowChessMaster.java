// Stand-in for the game's native side (libMyGame, not in this repository): a Robolectric shadow of ChessMaster that
// takes each native call, records it with its arguments in received and prints it.
package mygame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import com.evvolia.chess.wgmf.ChessMaster;

@Implements(ChessMaster.class)
public class ShadowChessMaster extends ShadowActivity {
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String call) {
		received.add(call);
		System.out.println("libMyGame <- " + call);
	}

	@Implementation
	public static void doneFreeCharge(int count) {
		record("doneFreeCharge " + count);
	}

	@Implementation
	public static void doneGooPlayMessage(byte[] message) {
		record("doneGooPlayMessage " + (char) message[0] + " " + message[1]);
	}

	@Implementation
	public static void doneMiddleAdLoc(int y) {
		record("doneMiddleAdLoc " + y);
	}

	@Implementation
	public static void doneGamePause() {
		record("doneGamePause");
	}

	@Implementation
	public static void donePurchase(int idx) {
		record("donePurchase " + idx);
	}

	@Implementation
	public static void setChargePrices(byte[] price) {
		record("setChargePrices " + new String(price));
	}

	@Implementation
	public static void doneGooPlayWinLose(int win, int lose) {
		record("doneGooPlayWinLose " + win + " " + lose);
	}

	@Implementation
	public static void doneCountryCode(int code) {
		record("doneCountryCode " + code);
	}

	@Implementation
	public static void doneLanguageCode(int code) {
		record("doneLanguageCode " + code);
	}

	@Implementation
	public static void doneGooPlayOtherScore(byte[] pid, int win, int lose) {
		record("doneGooPlayOtherScore " + new String(pid) + " " + win + " " + lose);
	}
}
