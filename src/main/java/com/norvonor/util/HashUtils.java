/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits, giving 32
 * characters; the & 0xff stops negative bytes from sign-extending.
 */
package com.norvonor.util;

import java.security.MessageDigest;

public class HashUtils {

	/**
	 * 小写十六进制的MD5值
	 */
	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
