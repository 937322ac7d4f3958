// Stand-in for the JSON codec that the widgets call under this name: org.json reads and writes
// the text, the serializers map it to and from the models.
package com.google.android.gms.internal.auth;

import org.json.JSONException;
import org.json.JSONTokener;

import serialization.Serializer;
import widgethelpers.JsonConfigurator;

public final class h_2 {
    public static h_2 a(JsonConfigurator configurator) {
        return new h_2();
    }

    public <T> T a(Serializer<T> deserializer, String text) {
        try {
            return deserializer.decode(new JSONTokener(text).nextValue());
        } catch (JSONException | ClassCastException e) {
            throw new IllegalArgumentException("Cannot decode JSON: " + e.getMessage(), e);
        }
    }

    public <T> String b(Serializer<T> serializer, T value) {
        try {
            return serializer.encode(value).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("Cannot encode JSON: " + e.getMessage(), e);
        }
    }
}
