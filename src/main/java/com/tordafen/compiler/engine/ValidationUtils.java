/*
 * Static checks for null or empty strings, arrays, collections and maps, plus e-mail, URL-protocol
 * and port-number checks. Each "NotNullAndNotEmpty" method is the exact negation of its
 * "NullOrEmpty" partner, and the same holds for the two port checks.
 */
package com.tordafen.compiler.engine;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public final class ValidationUtils {

	public static final int 	MAX_PORT_NUMBER = 65535;
	public static final String 	EMAIL_REGEXP	= "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

	private ValidationUtils() {}

	public static boolean isStringNotNullAndNotEmpty(String object) {
		// Whitespace-only strings count as empty, because trim removes them entirely, so "  "
		// returns false here and true from isStringNullOrEmpty.
		return object != null && ! object.trim().equals("");
	}

	public static boolean isStringNullOrEmpty(String object) {
		return object == null || object.trim().length() == 0;
	}

	public static boolean isPasswordNotNullAndNotEmpty(char[] password) {
		// Only the length is checked, so an array holding only spaces counts as non-empty, unlike
		// the string check.
		return password != null && ! (password.length == 0);
	}

	public static boolean isPasswordNullOrEmpty(char[] password) {
		return password == null || password.length == 0;
	}

	public static boolean isBinaryNotNullAndNotEmpty(byte[] binary) {
		return binary != null && ! (binary.length == 0);
	}

	public static boolean isBinaryNullOrEmpty(byte[] binary) {
		return binary == null || binary.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(short[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(short[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(int[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(int[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(long[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(long[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(boolean[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(boolean[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(float[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(float[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isArrayNotNullAndNotEmpty(double[] array) {
		return array != null && ! (array.length == 0);
	}

	public static boolean isArrayNullOrEmpty(double[] array) {
		return array == null || array.length == 0;
	}

	public static <T> boolean isArrayNotNullAndNotEmpty(T[] array) {
		// An array whose elements are all null still counts as non-empty.
		return array != null && ! (array.length == 0);
	}

	public static <T> boolean isArrayNullOrEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	public static <T> boolean isCollectionNotNullAndNotEmpty(Collection<T> collection) {
		return collection != null && ! collection.isEmpty();
	}

	public static <T> boolean isCollectionNullOrEmpty(Collection<T> collection) {
		return collection == null || collection.isEmpty();
	}

	public static <K,V> boolean isMapNotNullAndNotEmpty(Map<K,V> map) {
		return map != null && ! map.isEmpty();
	}

	public static <K,V> boolean isMapNullOrEmpty(Map<K,V> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isEMailAddress(String address) {
		// The pattern is compiled on each call.
		return Pattern.compile(EMAIL_REGEXP).matcher(address).matches();
	}

	public static boolean isUsingProtocol(String url, String protocol) {
		return url.startsWith(protocol.toLowerCase()+"://");
	}

	public static boolean isNetworkPortNumber(int number) {
		// Port 0 is rejected, and the accepted range is 1 to 65535.
		return number > 0 && number <= MAX_PORT_NUMBER;
	}

	public static boolean isNotNetworkPortNumber(int number) {
		return number < 1 || number > MAX_PORT_NUMBER;
	}

}
