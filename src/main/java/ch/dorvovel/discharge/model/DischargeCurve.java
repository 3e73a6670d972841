/*
 * Turns a water level into an estimated discharge from a curve type and a flat parameter array.
 * estimateDischarge evaluates a quadratic, cubic or power formula, or interpolates in a table of
 * discharge/level pairs. isValid checks that the parameter count fits the type, and callers should
 * check it first, since estimateDischarge reads parameters at fixed positions. Serializer turns a
 * curve into JSON text and back through Gson, with a FloatArray adapter for the parameters.
 */
package ch.dorvovel.discharge.model;

import android.support.util.DischargeUtils;

import ch.dorvovel.discharge.util.FloatArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.reactiveandroid.internal.serializer.TypeSerializer;

import java.util.Arrays;

public class DischargeCurve {
    public static final String CURVE_TYPE_QUADRATIC = "quadratic"; // parameters: a, b, c
    public static final String CURVE_TYPE_CUBIC = "cubic"; // parameters: a, b, c, d
    public static final String CURVE_TYPE_EXPONENTIAL = "exponential"; // parameters: a, b, c
    public static final String CURVE_TYPE_QH_PAIRS = "qh_pairs"; // parameters: Q0, h0, Q1, h1, ...
    @Expose
    private Long id;
    @Expose
    private String model;
    @Expose
    private String type;
    @Expose
    private FloatArray parameters;

    /**
     * Returns null for a null level, for an unrecognised type, and for any result that is infinite
     * or NaN, so callers get either a finite discharge or null. Example: a quadratic with
     * parameters 1, 2, 3 at level 2 gives 1*4 + 2*2 + 3 = 11.
     */
    public Float estimateDischarge(Float level) {
        if(level == null) {
            return null;
        }
        float[] parameters = getParameters();
        Float estimatedDischarge = null;
        switch(type) {
            case CURVE_TYPE_QUADRATIC:
                estimatedDischarge = parameters[0] * level * level + parameters[1] * level + parameters[2];
                break;
            case CURVE_TYPE_CUBIC:
                estimatedDischarge = parameters[0] * level * level * level
                        + parameters[1] * level * level + parameters[2] * level + parameters[3];
                break;
            case CURVE_TYPE_EXPONENTIAL:
                // Computes a * (level + b)^c. Math.pow returns NaN for a negative base with a
                // non-integer exponent, and the final check turns that into null.
                estimatedDischarge = (float)(parameters[0] * Math.pow(level + parameters[1], parameters[2]));
                break;
            case CURVE_TYPE_QH_PAIRS:
                // Levels are measured from the first pair's level h0. The search stops at the
                // first pair whose relative level equals or exceeds the given one, so the pairs
                // must be in ascending level order. Example: pairs (0,10), (2,12), (6,14) at level
                // 3 give relative levels 0, 2, 4, and at i = 4 the result is 6 - (4-3)*(6-2)/(4-2)
                // = 4. A level above the last pair matches nothing and stays null.
                float levelOffset = parameters[1];
                for (int i = 0; i < parameters.length; i += 2) {
                    if (parameters[i + 1] - levelOffset == level) {
                        estimatedDischarge = parameters[i];
                        break;
                    } else if (i >= 2 && parameters[i + 1] - levelOffset > level) {
                        float prevLevel = parameters[i - 1] - levelOffset;
                        float nextLevel = parameters[i + 1] - levelOffset;
                        float prevDischarge = parameters[i - 2];
                        float nextDischarge = parameters[i];

                        // interpolate the discharge for the given level
                        estimatedDischarge = nextDischarge - (nextLevel - level) * (nextDischarge -
                                prevDischarge) / (nextLevel - prevLevel);
                        break;
                    }
                }
                break;
        }
        if(estimatedDischarge == null ||estimatedDischarge.isInfinite() ||
                estimatedDischarge.isNaN()) {
            estimatedDischarge = null;
        }
        return estimatedDischarge;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Anything that is not a DischargeCurve, null included, becomes null here and makes the
        // result false. Going through getParameters makes a missing array equal to an empty one.
        DischargeCurve dischargeCurve = obj instanceof DischargeCurve ? (DischargeCurve) obj : null;
        final float[] parameters = getParameters();
        return dischargeCurve != null && DischargeUtils.objectsEqual(id, dischargeCurve.id) &&
                DischargeUtils.objectsEqual(model, dischargeCurve.model) &&
                DischargeUtils.objectsEqual(type, dischargeCurve.type) &&
                Arrays.equals(parameters, dischargeCurve.getParameters());
    }

    // Built from the fields that equals compares, so equal curves hash alike.
    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(new Object[]{id, model, type}) + Arrays.hashCode(getParameters());
    }

    public Long getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public float[] getParameters() {
        return parameters != null ? parameters.values : new float[0];
    }

    public String getType() {
        return type;
    }

    /**
     * A qh_pairs curve needs an even count of at least 4, which means two or more pairs. A null,
     * empty or unknown type is invalid.
     */
    public boolean isValid() {
        final float[] parameters = getParameters();
        return (type != null && !type.isEmpty()) &&
                (type.equals(CURVE_TYPE_QUADRATIC) && parameters.length == 3 ||
                type.equals(CURVE_TYPE_CUBIC) && parameters.length == 4 ||
                type.equals(CURVE_TYPE_EXPONENTIAL) && parameters.length == 3 ||
                type.equals(CURVE_TYPE_QH_PAIRS) && parameters.length >= 4
                        && parameters.length % 2 == 0);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setParameters(float[] parameters) {
        this.parameters = parameters != null ? new FloatArray(parameters) : null;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Converts curves to and from a String for the database layer, with null mapped to null both
     * ways.
     */
    public static class Serializer extends TypeSerializer<DischargeCurve, String> {
        private static Gson gson = new GsonBuilder().registerTypeAdapter(FloatArray.class, new FloatArray
                .FloatArrayTypeAdapter()).create();

        @Override
        public DischargeCurve deserialize(String in) {
            return in != null ? gson.fromJson(in, DischargeCurve.class) : null;
        }

        @Override
        public String serialize(DischargeCurve out) {
            return out != null ? gson.toJson(out) : null;
        }
    }
}
