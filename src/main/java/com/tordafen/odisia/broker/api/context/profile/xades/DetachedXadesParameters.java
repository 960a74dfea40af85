/*
 * Adds nothing to AbstractXadesSingleSignatureParameters; only the type itself tells it apart.
 */
package com.tordafen.odisia.broker.api.context.profile.xades;

public class DetachedXadesParameters extends AbstractXadesSingleSignatureParameters {
}
