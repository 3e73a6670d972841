/*
 * Wraps an array of boxed longs so it can be stored as JSON text. Serializer converts the wrapper
 * to and from a JSON string through a Gson with LongArrayTypeAdapter registered. The adapter maps
 * Long[] with a fresh default Gson. Null, malformed and empty arrays all read back as null.
 */
package ch.dorvovel.discharge.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.lang.reflect.Type;

import org.apache.commons.lang3.ArrayUtils;

public class LongArray {

    public LongArray() {
    }

    public LongArray(Long[] src) {
        values = src;
    }

    /**
     * Boxed Long, so entries may be null: JSON [1, null] reads as two entries, the second of them
     * null. Null after the no-argument constructor.
     */
    public Long[] values;

    // Converts between LongArray and a JSON long array; empty arrays map to null
    public final static class LongArrayTypeAdapter implements JsonSerializer, JsonDeserializer {
        /**
         * Null JSON, entries that don't parse as long and an empty array all give null instead of
         * throwing.
         */
        private static LongArray fromJsonElement(JsonElement json) throws JsonParseException {
            if (json == null) {
                return null;
            }

            try {
                Gson gson = new Gson();

                Long[] items = gson.fromJson(json, Long[].class);
                if (!ArrayUtils.isEmpty(items)) {
                    return new LongArray(items);
                }
            }
            catch (JsonSyntaxException ignored) {
            }

            return null;
        }

        @Override
        public final JsonElement serialize(Object data, Type typeOfSrc,
            JsonSerializationContext context) {

            LongArray src = (LongArray) data;
            // A null wrapper, null values or a zero-length array produce no JSON element.
            if (src != null && !ArrayUtils.isEmpty(src.values)) {
                Gson gson = new Gson();
                return gson.toJsonTree(src.values, Long[].class);
            }

            return null;
        }

        @Override
        public final Object deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {

            return fromJsonElement(json);
        }
    }


    /**
     * Column serializer for reactiveandroid that stores the wrapper as the JSON text produced by
     * the adapter.
     */
    public static class Serializer extends TypeSerializer {
        private static Gson gson =
            new GsonBuilder().registerTypeAdapter(LongArray.class, new LongArrayTypeAdapter()).create();

        @Override
        public Object deserialize(Object serialized) {
            String input = (String) serialized;
            // Text holding [] comes back as null, not as an empty LongArray.
            return gson.fromJson(input, LongArray.class);
        }

        @Override
        public Object serialize(Object data) {
            LongArray item = (LongArray) data;
            return gson.toJson(item);
        }
    }

}
