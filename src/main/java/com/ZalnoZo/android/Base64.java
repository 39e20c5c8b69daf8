package com.ZalnoZo.android;

/**
 * Base64 text of the bytes posted as form values, done by android.util.Base64.
 */
public class Base64 {
	public static String encode(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
