/*
 * Kinds of backend API that LaunchRequestDto.getApiType chooses between.
 */
package com.tordafen.odisia.android.model;

public enum APIType {
    BROKER, SGS;
}
