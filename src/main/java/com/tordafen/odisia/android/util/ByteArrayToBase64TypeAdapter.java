/*
 * Gson adapter that writes a byte[] as one Base64 JSON string and reads such a string back, using
 * the Bouncy Castle Base64 codec in both directions. Without it, Gson would write a byte array as
 * an array of numbers.
 */
package com.tordafen.odisia.android.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.bouncycastle.util.encoders.Base64;

import java.lang.reflect.Type;

public class ByteArrayToBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {

    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Any element that Gson can read as a string is accepted here, and malformed Base64 fails
        // inside the decoder call.
        return Base64.decode(json.getAsString());
    }

    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Base64.toBase64String(src));
    }
}
