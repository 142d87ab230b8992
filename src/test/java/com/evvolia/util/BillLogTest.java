/*
 * Runs BillLog.sendLog against a loopback server socket and checks the one packet it receives: a
 * four-byte tag, a big-endian length of 32, then 32 payload bytes each XORed with 109.
 */
package com.evvolia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillLogTest {
	@Test
	public void sendLogSendsOneMaskedPacket() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		shadowOf(act.getSystemService(TelephonyManager.class)).setLine1Number("+821012345678");
		// Port 0 lets the system pick a free port; the timeout stops accept from hanging if
		// nothing connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			BillLog.sendLog(act, "127.0.0.1", server.getLocalPort(), "0042", "CHESS01", 1100, BillLog.GOOGLE, false);
			byte[] packet;
			try (Socket socket = server.accept()) {
				// readAllBytes reads until the sender closes the stream.
				packet = socket.getInputStream().readAllBytes();
			}
			assertEquals(40, packet.length);
			assertEquals("MXG\0", new String(packet, 0, 4, StandardCharsets.ISO_8859_1));
			assertEquals(32, ByteBuffer.wrap(packet, 4, 4).getInt());
			byte[] payload = new byte[32];
			for (int i = 0; i < 32; i++) payload[i] = (byte) (packet[8 + i] ^ 109);
			// The shadowed +821012345678 is expected as 01012345678, NUL-padded to a 12-byte
			// field.
			assertEquals("01012345678\0", new String(payload, 0, 12, StandardCharsets.ISO_8859_1));
			assertEquals("0042", new String(payload, 12, 4, StandardCharsets.ISO_8859_1));
			assertEquals("CHESS01\0\0\0\0\0", new String(payload, 16, 12, StandardCharsets.ISO_8859_1));
			assertEquals(1100, ByteBuffer.wrap(payload, 28, 4).getInt());
		}
	}
}
