/*
 * Checks FileUtil against temporary files the tests write themselves. readFileDecode should take
 * the charset from a byte order mark over its argument, use the argument when no mark is present,
 * and report its choice in msLastCharset; passwords should round-trip through the same key.
 */
package com.evvolia.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	/**
	 * Hangul plus ASCII, so each charset tested here encodes it differently.
	 */
	private static final String TEXT = "체스 chess";

	/**
	 * Writes the mark, then the text, to a new temp file and returns its path; write(int) keeps
	 * only each int's low byte.
	 */
	private static String file(int[] mark, byte[] text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b : mark) out.write(b);
		out.write(text);
		File file = File.createTempFile("fileutil", ".txt");
		Files.write(file.toPath(), out.toByteArray());
		return file.getPath();
	}

	@Test
	public void readFileDecodeTakesTheCharsetFromTheByteOrderMark() throws Exception {
		assertEquals(TEXT, FileUtil.readFileDecode(file(new int[] { 0xEF, 0xBB, 0xBF }, TEXT.getBytes(StandardCharsets.UTF_8)), "EUC-KR"));
		assertEquals("UTF-8", FileUtil.msLastCharset);
		assertEquals(TEXT, FileUtil.readFileDecode(file(new int[] { 0xFF, 0xFE }, TEXT.getBytes(StandardCharsets.UTF_16LE)), null));
		assertEquals(TEXT, FileUtil.readFileDecode(file(new int[] { 0xFE, 0xFF }, TEXT.getBytes(StandardCharsets.UTF_16BE)), null));
		assertEquals(TEXT, FileUtil.readFileDecode(file(new int[0], TEXT.getBytes(Charset.forName("EUC-KR"))), "EUC-KR"));
		assertEquals("UTF-16LE", FileUtil.checkBOM(new byte[] { (byte) 0xFF, (byte) 0xFE, 'a', 0, 'b' }));
		assertNull(FileUtil.checkBOM("plain".getBytes()));
	}

	@Test
	public void textHelpersReadAndCleanText() throws Exception {
		// Expected: CRLF becomes LF, blank lines are dropped, and a backslash escape keeps only
		// the escaped character.
		assertEquals("a:b\nc\\d]\n", FileUtil.removeEmptyLine("a\\:b\r\n\r\nc\\\\d\\]\n\n"));
		String path = file(new int[0], "line".getBytes());
		assertEquals("line", FileUtil.readFile(path));
		assertArrayEquals("line".getBytes(), FileUtil.readFileData(path));
	}

	@Test
	public void passwordsRoundTripWithTheirKey() {
		String encoded = FileUtil.encodePassword("key", TEXT);
		// Plain Base64 decoding must not give the text back, so the key changes the encoded bytes.
		assertNotEquals(TEXT, new String(org.kobjects.base64.Base64.decode(encoded), StandardCharsets.UTF_8));
		assertEquals(TEXT, FileUtil.decodePassword("key", encoded));
	}
}
