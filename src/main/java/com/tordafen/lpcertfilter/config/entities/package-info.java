/**
 * Puts the XML-mapped classes of this package under one shared Simple XML namespace.
 */
@Namespace(reference = "http://www.lex-persona.com/schemas/LPCertFilter/v2.0")
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Namespace;
