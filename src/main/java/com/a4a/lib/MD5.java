package com.a4a.lib;

import java.security.MessageDigest;

/**
 * MD5工具,用于缓存文件名
 */
public class MD5 {
	/**
	 * 小写十六进制的MD5值
	 * @param s 字符串(UTF-8)
	 * @return 32位MD5
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes as two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present in Java, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
