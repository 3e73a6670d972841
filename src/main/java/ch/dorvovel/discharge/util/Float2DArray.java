/*
 * Wraps a two-dimensional float array so it can be stored as JSON text. Serializer turns the
 * wrapper into a JSON string and back through a Gson that has Float2DArrayTypeAdapter registered.
 * The adapter converts the plain float[][] with a fresh default Gson and treats a null or empty
 * array as no value. Rows may differ in length, e.g. [[1.0,2.0],[3.0]].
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

public class Float2DArray {

    public Float2DArray() {
    }

    public Float2DArray(float[][] src) {
        values = src;
    }

    /**
     * Null after the no-argument constructor; the other constructor stores the given array without
     * copying it.
     */
    public float[][] values;

    // Converts between Float2DArray and a JSON array of float arrays; empty arrays map to null
    public final static class Float2DArrayTypeAdapter implements JsonSerializer, JsonDeserializer {
        /**
         * Null JSON, JSON of the wrong shape and an empty outer array all give null rather than an
         * empty wrapper. So [] reads as null, while [[]] keeps one empty row.
         */
        private static Float2DArray fromJsonElement(JsonElement json) throws JsonParseException {
            if (json == null) {
                return null;
            }

            try {
                Gson gson = new Gson();

                float[][] items = gson.fromJson(json, float[][].class);
                if (!ArrayUtils.isEmpty(items)) {
                    return new Float2DArray(items);
                }
            }
            catch (JsonSyntaxException ignored) {
            }

            return null;
        }

        @Override
        public final JsonElement serialize(Object data, Type typeOfSrc,
            JsonSerializationContext context) {

            Float2DArray src = (Float2DArray) data;
            // A null wrapper, null values or zero rows produce no JSON element.
            if (src != null && !ArrayUtils.isEmpty(src.values)) {
                Gson gson = new Gson();
                return gson.toJsonTree(src.values, float[][].class);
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
     * Column serializer for reactiveandroid: the stored database value is the JSON string made
     * through the adapter above.
     */
    public static class Serializer extends TypeSerializer {
        private static Gson gson =
            new GsonBuilder().registerTypeAdapter(Float2DArray.class, new Float2DArrayTypeAdapter()).create();

        @Override
        public Object deserialize(Object serialized) {
            String input = (String) serialized;
            // An empty outer array in the text comes back as null, not as an empty Float2DArray.
            return gson.fromJson(input, Float2DArray.class);
        }

        @Override
        public Object serialize(Object data) {
            Float2DArray item = (Float2DArray) data;
            return gson.toJson(item);
        }
    }

}
