/*
 * Splits by UTF-16 char, so a surrogate pair becomes two elements; an empty string gives an empty
 * array.
 */
package com.alvoria.sdk.utils;

public class StringUtil {
	/** Splits a string into one element per character. */
	public static String[] String2StringArr(String str) {
		String[] arr = new String[str.length()];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = String.valueOf(str.charAt(i));
		}
		return arr;
	}
}
