/*
 * Gson factory that, for any JsonElement type, wraps the adapter Gson returns for JsonElement so
 * that a JSON null is read as Java null instead of being passed to that adapter, while writing
 * goes through unchanged. Types that are not JsonElement get null, which lets Gson try its other
 * factories.
 */
package com.mt.net.factory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NullableJsonElementTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // isAssignableFrom also matches subtypes such as JsonObject and JsonArray, and they get
        // the same wrapper.
        if (JsonElement.class.isAssignableFrom(typeToken.getRawType())) {
            @SuppressWarnings("unchecked")
            TypeAdapter<JsonElement> delegate = (TypeAdapter<JsonElement>) gson.getAdapter(JsonElement.class);
            return (TypeAdapter<T>) new NullableJsonElementTypeAdapter(delegate);
        }
        return null;
    }

    public static class NullableJsonElementTypeAdapter extends TypeAdapter<JsonElement> {
        private final TypeAdapter<JsonElement> delegate;

        public NullableJsonElementTypeAdapter(TypeAdapter<JsonElement> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void write(JsonWriter writer, JsonElement value) throws IOException {
            delegate.write(writer, value);
        }

        @Override
        public JsonElement read(JsonReader reader) throws IOException {
            // 遇到 null 時回傳 null
            if (reader.peek() == JsonToken.NULL) {
                // The null token has to be consumed so that the reader moves past it before the
                // caller continues.
                reader.nextNull();
                return null;
            }
            return delegate.read(reader);
        }
    }
}
