package com.tordafen.exceptions;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Utility class for the parameter validations.
 * <p>
 * The class cannot be instantiated, providing only static methods for
 * validation functions.
 * 
 */
public final class ValidationUtils {

    public static final String EMAIL_REGEXP =
        "^[_A-Za-z0-9-]+"
        + "(\\.[_A-Za-z0-9-]+)*"
        + "@[A-Za-z0-9-]+"
        + "(\\.[A-Za-z0-9-]+)*"
        + "(\\.[A-Za-z]{2,})$";

    /**
     * This is the highest TCP/UDP port. Valid ports run from 1 to this value, and 0 is excluded.
     */
    public static final int MAX_PORT_NUMBER = 65535;

    private ValidationUtils() {
    }

    /**
     * Check a {@code String} is not null and not empty
     *
     * @param param {@code String}
     * @return Boolean value
     */
    public static boolean isStringNotNullAndNotEmpty(String param) {
        // Whitespace-only strings count as empty, so "  " gives false. trim removes every char up
        // to U+0020.
        return param != null && !"".equals(param.trim());
    }
    
    /**
     * Check a {@code String} is null or empty
     *
     * @param param {@code String}
     * @return Boolean value
     */
    public static boolean isStringNullOrEmpty(String param) {
        // Exact negation of isStringNotNullAndNotEmpty, including its whitespace rule.
        return param == null || param.trim().length() == 0;
    }

    /**
     * Check a password represented as char[] is not null and not empty.
     *
     * @param param password represented as char[]
     * @return Boolean value
     */
    public static boolean isPasswordNotNullAndNotEmpty(char[] param) {
        // Unlike the String checks there is no trimming, so a password of spaces counts as not
        // empty.
        return param != null && param.length != 0;
    }

    /**
     * Check a password represented as char[] is null or empty.
     *
     * @param param password represented as char[]
     * @return Boolean value
     */
    public static boolean isPasswordNullOrEmpty(char[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a binary array is not null and not empty.
     *
     * @param param binary value as byte array
     * @return Boolean value
     */
    public static boolean isBinaryNotNullAndNotEmpty(byte[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a binary array is null or empty.
     *
     * @param param byte array
     * @return Boolean value
     */
    public static boolean isBinaryNullOrEmpty(byte[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a short array is not null and not empty
     *
     * @param param short array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(short[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a short array is null or empty
     *
     * @param param short array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(short[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a integer array is not null and not empty
     *
     * @param param int array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(int[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a integer array is null or empty
     *
     * @param param int array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(int[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a long array is not null and not empty
     *
     * @param param long array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(long[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a long array is null or empty
     *
     * @param param long array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(long[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a boolean array is not null and not empty
     *
     * @param param boolean array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(boolean[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a boolean array is null or empty
     *
     * @param param boolean array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(boolean[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a float array is not null and not empty
     *
     * @param param float array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(float[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a float array is null or empty
     *
     * @param param float array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(float[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check a double array is not null and not empty
     *
     * @param param double array
     * @return Boolean value
     */
    public static boolean isArrayNotNullAndNotEmpty(double[] param) {
        return param != null && param.length != 0;
    }

    /**
     * Check a double array is null or empty
     *
     * @param param double array
     * @return Boolean value
     */
    public static boolean isArrayNullOrEmpty(double[] param) {
        return param == null || param.length == 0;
    }

    /**
     * Check an array of objects is not null and not empty
     *
     * @param param array of objects
     * @return Boolean value
     */
    public static <T> boolean isArrayNotNullAndNotEmpty(T[] param) {
        // T[] binds only to arrays of references, which is why every primitive array type needs
        // its own overload.
        return param != null && param.length != 0;
    }

    /**
     * Check an array of objects is null or empty
     *
     * @param param array of objects
     * @return Boolean value
     */
    public static <T> boolean isArrayNullOrEmpty(T[] param) {
        // Only the length matters, so an array holding only nulls counts as not empty.
        return param == null || param.length == 0;
    }

    /**
     * Check a {@code Collection<T>} is not null and not empty
     *
     * @param param {@code Collection<T>}
     * @return Boolean value
     */
    public static <T> boolean isCollectionNotNullAndNotEmpty(
        Collection<T> param)
    {
        // Null elements count toward size, so a collection holding only nulls is not empty.
        return param != null && !param.isEmpty();
    }

    /**
     * Check a {@code Collection<T>} is null or empty
     *
     * @param param {@code Collection<T>}
     * @return Boolean value
     */
    public static <T> boolean isCollectionNullOrEmpty(Collection<T> param) {
        return param == null || param.isEmpty();
    }

    /**
     * Check a {@code Map<K, V>} is not null and not empty
     *
     * @param param {@code Map<K, V>}
     * @return Boolean value
     */
    public static <K, V> boolean isMapNotNullAndNotEmpty(Map<K, V> param) {
        return param != null && !param.isEmpty();
    }

    /**
     * Check a {@code Map<K, V>} is null or empty
     *
     * @param param {@code Map<K, V>}
     * @return Boolean value
     */
    public static <K, V> boolean isMapNullOrEmpty(Map<K, V> param) {
        return param == null || param.isEmpty();
    }

    public static boolean isEMailAddress(String param) {
        // matches() requires the whole string to fit the pattern. A null argument throws
        // NullPointerException from matcher.
        return Pattern.compile(EMAIL_REGEXP).matcher(param).matches();
    }

    // Checks that the URL starts with "<protocol in lower case>://"
    public static boolean isUsingProtocol(String url, String protocol) {
        return url.startsWith(protocol.toLowerCase() + "://");
    }

    public static boolean isNetworkPortNumber(int number) {
        // Accepts 1 to 65535. Zero, negatives and 65536 give false.
        return number > 0 && number <= MAX_PORT_NUMBER;
    }

    public static boolean isNotNetworkPortNumber(int number) {
        // Exact negation of isNetworkPortNumber for every int value.
        return number < 1 || number > MAX_PORT_NUMBER;
    }

}
