/*
 * Parameters type with no fields or behaviour of its own.
 */
package com.tordafen.odisia.broker.api.context.profile.lp7;

public class Mlp7Parameters {
}
