/*
 * Computes MD5 digests of a string or a byte stream and formats them through hex. Both the File
 * and InputStream paths end in the stream overload, which reads in 8 KB chunks.
 */
package com.alsatro.rod;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex chars, leading zeros kept. On any failure the result is null, so a
 * comparison with a stored hash fails and callers need no try.
 */
public class Md5 {

	public static String stomd5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return hex(md.digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			System.out.println("Exp=" + e);
			return null;
		}
	}

	// Reads the stream to its end and closes it.
	public static String calculateMD5(InputStream is) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int read;
			// Feeds the digest chunk by chunk until read returns -1, so large files need no
			// whole-file buffer.
			while ((read = is.read(buffer)) > 0) {
				md.update(buffer, 0, read);
			}
			return hex(md.digest());
		} catch (Exception e) {
			System.out.println("Exp=" + e);
			return null;
		} finally {
			// The stream is closed even when reading throws, and any failure from close itself is
			// dropped so it cannot replace the result.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	public static String calculateMD5(File f) {
		try {
			return calculateMD5(new FileInputStream(f));
		} catch (Exception e) {
			System.out.println("Exp=" + e);
			return null;
		}
	}

	// 16 bytes -> 32 hex chars, e.g. a leading 0x0f gives "0f"
	static String hex(byte[] d) {
		// The sign argument 1 keeps the value non-negative, and %032x pads it. A digest starting
		// 0x00 0x0f therefore still gives 32 chars beginning "000f".
		return String.format("%032x", new BigInteger(1, d));
	}
}
