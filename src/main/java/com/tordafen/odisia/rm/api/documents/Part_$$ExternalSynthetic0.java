/*
 * Empty public class with no fields, methods or state of its own.
 */
package com.tordafen.odisia.rm.api.documents;

public class Part_$$ExternalSynthetic0 {}
