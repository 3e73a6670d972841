/*
 * Wraps a float array so it can be stored as JSON text. Serializer converts the wrapper to and
 * from a JSON string through a Gson with FloatArrayTypeAdapter registered. The adapter maps the
 * plain float[] with a fresh default Gson, so [1.5, 2.0] round-trips as two values. A missing,
 * malformed or empty array reads back as null.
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

public class FloatArray {

    public FloatArray() {
        values = new float[0];
    }

    public FloatArray(float[] src) {
        values = src == null ? new float[0] : src;
    }

    /**
     * Both constructors leave this non-null, putting an empty array in place of null. The adapter
     * still writes an empty array as no value and reads [] back as null, not as an empty wrapper.
     */
    public float[] values;

    // Converts between FloatArray and a JSON float array; empty arrays map to null
    public final static class FloatArrayTypeAdapter implements JsonSerializer, JsonDeserializer {
        /**
         * Null JSON, a non-numeric entry such as ["a"] and an empty array all give null instead of
         * throwing.
         */
        private static FloatArray fromJsonElement(JsonElement json) throws JsonParseException {
            if (json == null) {
                return null;
            }

            try {
                Gson gson = new Gson();

                float[] items = gson.fromJson(json, float[].class);
                if (!ArrayUtils.isEmpty(items)) {
                    return new FloatArray(items);
                }
            }
            catch (JsonSyntaxException ignored) {
            }

            return null;
        }

        @Override
        public final JsonElement serialize(Object data, Type typeOfSrc,
            JsonSerializationContext context) {

            FloatArray src = (FloatArray) data;
            // A null wrapper, null values or a zero-length array produce no JSON element.
            if (src != null && !ArrayUtils.isEmpty(src.values)) {
                Gson gson = new Gson();
                return gson.toJsonTree(src.values, float[].class);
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
            new GsonBuilder().registerTypeAdapter(FloatArray.class, new FloatArrayTypeAdapter()).create();

        @Override
        public Object deserialize(Object serialized) {
            String input = (String) serialized;
            // Text holding [] comes back as null, not as an empty FloatArray.
            return gson.fromJson(input, FloatArray.class);
        }

        @Override
        public Object serialize(Object data) {
            FloatArray item = (FloatArray) data;
            return gson.toJson(item);
        }
    }

}
