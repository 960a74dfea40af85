/*
 * Serializable type with no fields or behaviour of its own.
 */
package com.tordafen.odisia.broker.api.transaction;

import java.io.Serializable;

public class User implements Serializable {
}
