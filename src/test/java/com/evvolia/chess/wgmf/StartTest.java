package com.evvolia.chess.wgmf;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mygame.ShadowChessMaster;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR-w360dp-h640dp-xhdpi")
public class StartTest {
	@Test
	public void startHandsTheGameItsSettings() {
		RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit()
				.putString("", "3,1,4,0,0,0,0,0,0,0,0,0,0,0").commit();
		ShadowChessMaster.received.clear();
		Robolectric.buildActivity(ChessMaster.class).setup();
		assertEquals(Arrays.asList("doneCountryCode 0", "doneLanguageCode 1", "doneGooPlayWinLose 3 1",
				"doneMiddleAdLoc -200", "doneGooPlayMessage g 0"), ShadowChessMaster.received);
	}
}
