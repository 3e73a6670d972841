/*
 * Wraps an int array so it can be stored as JSON text. Serializer converts the wrapper to and from
 * a JSON string through a Gson with IntArrayTypeAdapter registered. The adapter maps the plain
 * int[] with a fresh default Gson, so [3, 7] becomes a two-element array. Null, malformed and
 * empty arrays all read back as null.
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

public class IntArray {

    public IntArray() {
    }

    public IntArray(int[] src) {
        values = src;
    }

    /**
     * Null after the no-argument constructor; the other constructor keeps the caller's array
     * without copying it.
     */
    public int[] values;

    // Converts between IntArray and a JSON int array; empty arrays map to null
    public final static class IntArrayTypeAdapter implements JsonSerializer, JsonDeserializer {

        /**
         * Null JSON, entries that don't parse as int and an empty array all give null instead of
         * throwing.
         */
        private static IntArray fromJsonElement(JsonElement json) throws JsonParseException {
            if (json == null) {
                return null;
            }

            try {
                Gson gson = new Gson();

                int[] items = gson.fromJson(json, int[].class);
                if (!ArrayUtils.isEmpty(items)) {
                    return new IntArray(items);
                }
            }
            catch (JsonSyntaxException ignored) {
            }

            return null;
        }

        @Override
        public final JsonElement serialize(Object data, Type typeOfSrc,
            JsonSerializationContext context) {

            IntArray src = (IntArray) data;
            // A null wrapper, null values or a zero-length array produce no JSON element.
            if (src != null && !ArrayUtils.isEmpty(src.values)) {
                Gson gson = new Gson();
                return gson.toJsonTree(src.values, int[].class);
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
            new GsonBuilder().registerTypeAdapter(IntArray.class, new IntArrayTypeAdapter()).create();

        @Override
        public Object deserialize(Object serialized) {
            String input = (String) serialized;
            // Text holding [] comes back as null, not as an empty IntArray.
            return gson.fromJson(input, IntArray.class);
        }

        @Override
        public Object serialize(Object data) {
            IntArray item = (IntArray) data;
            return gson.toJson(item);
        }
    }

}
