package com.tordafen.token.tools;

/**
 * Lowercase hex encoding.
 */
public class Hex extends org.bouncycastle.util.encoders.Hex {
}
