/*
 * Profile type with no fields or behaviour of its own.
 */
package com.tordafen.odisia.broker.api.context.profile;

public class Recovery {
}
