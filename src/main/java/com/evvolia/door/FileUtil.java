/*
 * Static helpers for connectivity and storage checks, text cleanup, reading files as strings or
 * bytes with byte-order-mark detection, and a key-based XOR scramble wrapped in Base64.
 * readFileDecode and decodeString both record the charset they used in the shared static
 * msLastCharset, so its value reflects whichever of them ran last. The rest of the methods hold no
 * state and do not depend on one another.
 */
package com.evvolia.door;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

import org.kobjects.base64.Base64;

public class FileUtil
{
    /**
     * Holds the Charset name, such as "UTF-8", used by the most recent decode; null until one of
     * those two methods runs.
     */
    static public String      msLastCharset;	// 마지막 유니코드 (readFileDecode, decodeString에서 설정됨)
    
    /**
     * Reports true whenever any active network exists, without checking whether it is actually
     * connected; any exception yields false.
     */
    public static final boolean isNetworkConnected( Context context)
    {
    	try
    	{
	        ConnectivityManager connect = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
	        NetworkInfo netInfo = connect.getActiveNetworkInfo();
	        if (netInfo!=null)
	        	return true;
    	}
    	catch(Exception ex)
    	{
    	}
        return false;
    }

    /**
     * True only for the fully mounted state; read-only or removed media give false.
     */
    public static final boolean isExternalMounted()
    {
		return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    /**
     * Normalises line endings and a few backslash escapes, then drops empty lines; for example
     * "a\r\n\r\n\\:b" becomes "a\n:b\n".
     */
    public static final String removeEmptyLine(String strtextSrc)
    {
    	if (strtextSrc==null) return null;
    	strtextSrc		= strtextSrc.replace("\r\n", "\n");						// Windows 스타일 newline처리
    	strtextSrc		= strtextSrc.replace("\\:", ":");							// 이스케이프된 콜론 처리
    	// Runs after the colon step, so a doubled backslash before a colon collapses to one
    	// backslash that stays before the colon.
    	strtextSrc		= strtextSrc.replace("\\\\", "\\");					// 이스케이프된 백슬래시 처리
    	strtextSrc		= strtextSrc.replace("\\]", "]");
        String			strString[]		= strtextSrc.split("\n");
        String			strSaved		= "";
        for( String str : strString )
        {
        	// Only zero-length lines are dropped; a line of spaces is kept.
        	if (TextUtils.isEmpty(str)==false)								// 빈 라인은 제거
				strSaved = strSaved + str + "\n";
        }
        // Every kept line ends in "\n", and input with no non-empty line returns "".
        return strSaved;
    }
    
    /**
     * Reads the whole file in one read call into a buffer sized from file.length().
     */
    public static final String readFile(String filepath) throws IOException
    {
    	File		file			= new File(filepath);
    	int			nLen			= (int)file.length();
    	byte[]		buffer			= new byte[nLen];
    	FileInputStream fis			= new FileInputStream( file );
    	try {
    		fis.read(buffer);
    	} finally {
    		fis.close();
    	}
    	System.out.println("readFileDecode(Charset-"+nLen+")"+filepath);
    	// Decodes with the platform default charset; no byte order mark is stripped here.
    	return new String(buffer);
    }

    /**
     * Same read as readFile, returning the raw bytes without decoding.
     */
    public static final byte[] readFileData(String filepath) throws IOException
    {
    	File		file			= new File(filepath);
    	int			nLen			= (int)file.length();
    	byte[]		buffer			= new byte[nLen];
    	FileInputStream fis			= new FileInputStream( file );
    	try {
    		fis.read(buffer);
    	} finally {
    		fis.close();
    	}
    	return buffer;
    }
    /**
     * Returns the charset named by a leading byte order mark, or null when none matches.
     */
    public static final String checkBOM(byte[] buffer)
    {
    	String charsetname				= null;
    	// Buffers of four bytes or fewer always give null, even if they start with a valid mark.
    	if (buffer.length>4) {
	    	if (buffer.length>3 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF ) {
	    		charsetname					= "UTF-8";
	    	}
	    	// UTF-16 with Byte Order Mark
    		else if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
    			charsetname					= "UTF-16BE";
    		}
	    	else
	    	if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && (buffer[2] != 0x00 || buffer[3] != 0x00)) {
	    		// The third-or-fourth-byte test keeps FF FE 00 00 from matching here, so it falls
	    		// through to the UTF-32LE branch below.
	    		charsetname					= "UTF-16LE";
	    	}
	    	else
	    	if (buffer[0] == (byte) 0x00 && buffer[1] == (byte) 0x00 && buffer[2] == (byte) 0xFE && buffer[3] == (byte) 0xFF) {
	    		charsetname					= "UTF-32BE";
	    	}
	    	else
	    	if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && buffer[2] == (byte) 0x00 && buffer[3] == (byte) 0x00) {
	    		charsetname					= "UTF-32LE";
	    	}
    	}
    	return charsetname;
    }

    /**
     * charsetname is used only when no byte order mark is found; a detected mark overrides it.
     */
    public static final String readFileDecode(String filepath, String charsetname) throws IOException 
    {
    	File		file			= new File(filepath);
    	int			nOffset			= 0;
    	int			nLen			= (int)file.length();
    	byte[]		buffer			= new byte[nLen];
    	FileInputStream fis			= new FileInputStream( file );
    	try {
    		fis.read(buffer);
    	} finally {
    		fis.close();
    	}
    	// Same detection as checkBOM, but also skips the mark; for example a 10-byte UTF-8 file
    	// with EF BB BF decodes bytes 3 to 9, a length of 7.
    	if (buffer.length>4) {
	    	if (buffer.length>3 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF ) {
	    		charsetname					= "UTF-8";
	    		nOffset						= 3;
	    		nLen						-= 3;
	    	}
	    	// UTF-16 with Byte Order Mark
    		else if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
    			charsetname					= "UTF-16BE";
    			nOffset						= 2;
    			nLen						-= 2;
    		}
	    	else
	    	if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && (buffer[2] != 0x00 || buffer[3] != 0x00)) {
	    		charsetname					= "UTF-16LE";
    			nOffset						= 2;
    			nLen						-= 2;
	    	}
	    	else
	    	if (buffer[0] == (byte) 0x00 && buffer[1] == (byte) 0x00 && buffer[2] == (byte) 0xFE && buffer[3] == (byte) 0xFF) {
	    		charsetname					= "UTF-32BE";
    			nOffset						= 4;
    			nLen						-= 4;
	    	}
	    	else
	    	if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE && buffer[2] == (byte) 0x00 && buffer[3] == (byte) 0x00) {
	    		charsetname					= "UTF-32LE";
    			nOffset						= 4;
    			nLen						-= 4;
	    	}
    	}
    	// The view starts after the mark, so the decoded text does not begin with a mark
    	// character.
    	ByteBuffer		bb				= ByteBuffer.wrap(buffer, nOffset, nLen);
        // Charset.forName throws for an unknown name, and the strict decoder throws on malformed
        // bytes; both propagate to the caller.
        Charset			charset			= (charsetname==null)?Charset.defaultCharset():Charset.forName(charsetname);
        // Set before decoding, so it holds the new charset even if decoding then fails.
        msLastCharset					= charset.toString();
        System.out.println("readFileDecode(Charset-"+msLastCharset+" "+nLen+")"+filepath);
        CharBuffer		cb				= charset.newDecoder().decode(bb);
        return cb.toString();
    }
    
    /**
     * Decodes whatever remains in bb, advancing its position; on malformed input returns null
     * instead of throwing.
     */
    public static final String decodeString(ByteBuffer bb, String charsetname)
    {
        Charset					charset			= (charsetname==null)?Charset.defaultCharset():Charset.forName(charsetname);
        msLastCharset					= charset.toString();
        CharBuffer		cb				= null;
        try
        {
	        cb						= charset.newDecoder().decode(bb);
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        	// msLastCharset keeps the charset that failed to decode.
        	return null;
        }
        return cb.toString();
    }
    
    /**
     * XORs each byte of the text with the key repeated cyclically, then Base64-encodes; with a
     * 2-byte key, text byte 2 uses key byte 0. A zero-length key makes i % nKeyLen throw
     * ArithmeticException for non-empty text.
     */
    public static final String encodePassword(String strKey, String strText)
    {
    	byte[]		bKey		= strKey.getBytes();
    	byte[]		bText		= strText.getBytes();
    	int			nLen		= bText.length;
    	int			nKeyLen		= bKey.length;
    	for(int i=0;i<nLen;i++)
    	{
    		// XOR is its own inverse, which is what lets decodePassword undo this with the same
    		// key.
    		bText[i]	^= bKey[i%nKeyLen];
    	}
    	return Base64.encode(bText);
    }
    /**
     * Reverses encodePassword: Base64-decodes, XORs again with the same cyclic key, and decodes
     * the bytes with the default charset.
     */
    public static final String decodePassword(String strKey, String strText)
    {
    	byte[]		bKey		= strKey.getBytes();
    	byte[]		bText		= Base64.decode(strText);
    	int			nLen		= bText.length;
    	int			nKeyLen		= bKey.length;
    	for(int i=0;i<nLen;i++)
    	{
    		bText[i]	^= bKey[i%nKeyLen];
    	}
    	// getBytes in encodePassword also uses the default charset, so the text only round-trips
    	// when both run under the same default.
    	return Charset.defaultCharset().decode(ByteBuffer.wrap(bText)).toString();
    }
    
}
