package com.tordafen.token.android.utils;

/**
 * Lowercase hex encoding.
 */
public class Hex extends org.bouncycastle.util.encoders.Hex {
}
