/*
 * Marker element with no content; only whether it is present, as LimitDateType's Now, matters.
 */
package com.tordafen.lpcertfilter.config.entities;

import org.simpleframework.xml.Default;

@Default
public class EmptyType {
}
