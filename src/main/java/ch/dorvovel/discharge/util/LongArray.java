package ch.dorvovel.discharge.util;

import com.google.a.s;
import com.google.a.z;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.lang.reflect.Type;

public class LongArray {

    public LongArray() {
    }

    /**
     * Keeps the given array itself, not a copy. The no-arg constructor leaves values null.
     */
    public LongArray(Long[] src) {
        values = src;
    }

    /**
     * The elements are boxed, so single entries can be null, as in [1, null, 3].
     */
    public Long[] values;

    // Converts between LongArray and a JSON long array; empty arrays map to null
    public final static class LongArrayTypeAdapter implements s, z {
        /**
         * Null input gives null. JSON that Gson cannot read as Long[] also gives null, because
         * JsonSyntaxException is swallowed here.
         */
        private static LongArray fromJsonElement(JsonElement json) throws JsonParseException {
            if (json == null) {
                return null;
            }

            try {
                Gson gson = new Gson();

                Long[] items = gson.fromJson(json, Long[].class);
                if (!org.apache.a.a.a_2.a(items)) {
                    return new LongArray(items);
                }
            }
            catch (JsonSyntaxException ignored) {
            }

            return null;
        }

        @Override
        public final JsonElement a(Object data, Type typeOfSrc,
            com.google.firebase.b_2.c_2 context) {

            // Anything other than a LongArray or null fails this cast with ClassCastException.
            LongArray src = (LongArray) data;
            if (src != null && !org.apache.a.a.a_2.a(src.values)) {
                Gson gson = new Gson();
                return gson.toJsonTree(src.values, Long[].class);
            }

            return null;
        }

        @Override
        public final Object a(JsonElement json, Type typeOfT,
            com.google.firebase.b_2.c_2 context) throws JsonParseException {

            return fromJsonElement(json);
        }
    }


    public static class Serializer extends TypeSerializer {
        private static Gson gson =
            new GsonBuilder().a(LongArray.class, new LongArrayTypeAdapter()).create();

        @Override
        public Object deserialize(Object serialized) {
            // The stored value must be a String, or this cast throws ClassCastException.
            String input = (String) serialized;
            return gson.fromJson(input, LongArray.class);
        }

        @Override
        public Object serialize(Object data) {
            LongArray item = (LongArray) data;
            return gson.b(item);
        }
    }

}
