/*
 * Channel cross-section profile made of a shape type, width, depth, bottom width and roughness,
 * plus free parameters for the FREE type. It is stored as a JSON string through the nested
 * Serializer, whose Gson has the FloatArray adapter registered. For a FREE profile with at least
 * four free parameters, width and depth are derived from the spread of the first and second half
 * of those parameters. Otherwise the stored fields are returned.
 */
package ch.dorvovel.discharge.model;

import ch.dorvovel.discharge.util.FloatArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.util.Arrays;

public class Profile {

    /**
     * Gson runs field initializers only through a no-argument constructor. Profile has none, so
     * values missing from the JSON come out as zero or null rather than these defaults.
     */
    @Expose
    private Type type = Type.RECTANGULAR;

    @Expose
    private float width = 1;

    @Expose
    private float depth = 1;

    @Expose
    private float bottomWidth = 1;

    @Expose
    private float roughness = 50;

    // Wrapped in FloatArray so that its registered type adapter handles the values.
    @SuppressWarnings("unused")
    @Expose
    private FloatArray freeParams;

    public Profile(Type type) {
        this.type = type;
    }

    public Profile(Type type, float width, float depth, float bottomWidth, float roughness) {
        this.type = type;
        this.width = width;
        this.depth = depth;
        this.bottomWidth = bottomWidth;
        this.roughness = roughness;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (other instanceof Profile) {
            // freeParams is not compared, so two FREE profiles with the same stored fields are
            // equal even if their parameters differ.
            return this.type == ((Profile) other).type &&
                    this.width == ((Profile) other).width &&
                    this.depth == ((Profile) other).depth &&
                    this.bottomWidth == ((Profile) other).bottomWidth &&
                    this.roughness == ((Profile) other).roughness;
        }
        return false;
    }

    public float getBottomWidth() {
        return bottomWidth;
    }

    public float getDepth() {
        float[] freeParams = getFreeParams();
        // For example, with params [0,4,10,1,3,0], half is 3, the second half [1,3,0] sorts to
        // [0,1,3], and the depth is 3. With an odd length such as 5, the second half gets 3
        // values. With fewer than 4 params the stored depth is used.
        if (type == Type.FREE && freeParams != null && freeParams.length >= 4) {
            // Spread of the values in the second half of the free parameters
            int half = freeParams.length / 2;
            // Sorting a copy leaves the stored parameter order untouched.
            float[] s = Arrays.copyOfRange(freeParams, half, freeParams.length);
            Arrays.sort(s);
            return s[s.length - 1] - s[0];
        } else return depth;
    }

    public float[] getFreeParams() {
        return freeParams != null ? freeParams.values : null;
    }

    public float getRoughness() {
        return roughness;
    }

    public Type getType() {
        return type;
    }

    public float getWidth() {
        float[] freeParams = getFreeParams();
        // With params [0,4,10,1,3,0], the first half [0,4,10] sorts to a spread of 10. With an odd
        // length such as 5, the first half holds only 2 values.
        if (type == Type.FREE && freeParams != null && freeParams.length >= 4) {
            // Spread of the values in the first half of the free parameters
            int half = freeParams.length / 2;
            float[] s = Arrays.copyOfRange(freeParams, 0, half);
            Arrays.sort(s);
            // s has exactly half elements, so s[half - 1] is its largest value.
            return s[half - 1] - s[0];
        } else return width;
    }

    public void setBottomWidth(float bottomWidth) {
        this.bottomWidth = bottomWidth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setFreeParams(float[] freeParams) {
        this.freeParams = freeParams != null ? new FloatArray(freeParams) : null;
    }

    public void setRoughness(float roughness) {
        this.roughness = roughness;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    // Custom TypeSerializer for the Profile class.
    // Uses a Gson object with the type adapter of FloatArray registered.
    public static class Serializer extends TypeSerializer<Profile, String> {

        /**
         * Static, so every Serializer instance shares it.
         */
        private static Gson gson = new GsonBuilder()
                .registerTypeAdapter(FloatArray.class, new FloatArray.FloatArrayTypeAdapter())
                .create();

        @Override
        public Profile deserialize(String s) {
            if (s == null) return null;
            else return gson.fromJson(s, Profile.class);
        }

        @Override
        public String serialize(Profile obj) {
            if (obj == null) return null;
            else return gson.toJson(obj);
        }

    }

    /**
     * Gson writes enum constants by name, so renaming a constant stops stored profiles with the
     * old name from mapping to it.
     */
    public enum Type {NO_TYPE, RECTANGULAR, PARABOLIC, TRAPEZOIDAL, FREE}

}
