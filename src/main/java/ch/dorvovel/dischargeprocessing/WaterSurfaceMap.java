/*
 * Maps float keys, kept in ascending order by TreeMap, to lists of quadrilaterals, each given by
 * four PointF corners. DischargeProcessing returns it as a map from time to water surfaces. The
 * get and put overrides only delegate to TreeMap, and toString prints every surface next to its
 * key.
 */
package ch.dorvovel.dischargeprocessing;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

public class WaterSurfaceMap extends TreeMap<Float, ArrayList<WaterSurfaceMap.WaterSurface>> {

    @Override
    public ArrayList<WaterSurfaceMap.WaterSurface> get(Object key) {
        return super.get(key);
    }

    @Override
    public ArrayList<WaterSurfaceMap.WaterSurface> put(Float key,
                                                       ArrayList<WaterSurfaceMap.WaterSurface> value) {
        return super.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Iterator<Float> keys = keySet().iterator();

        while (keys.hasNext()) {
            Float key = keys.next();
            // Each stored list must be non-null, since iterator() is called on it directly.
            Iterator<WaterSurface> values = get(key).iterator();

            while (values.hasNext()) {
                WaterSurface value = values.next();
                // Locale.US keeps a dot as the decimal separator; key 1.5 with one surface prints
                // "1.5000: ((…))", surfaces under one key are joined by ", " and keys by newlines.
                String stringValue = String.format(Locale.US, "%.4f: %s", key, value.toString());
                builder.append(stringValue);

                if (values.hasNext()) {
                    builder.append(", ");
                }
            }

            if (keys.hasNext()) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }


    /**
     * Contain the four vertices of a defined area.
     */
    public static class WaterSurface {

        /**
         * These default points are replaced by the constructor, which stores whatever references
         * it receives, null included.
         */
        public PointF bottomLeft = new PointF();
        public PointF bottomRight = new PointF();
        public PointF topLeft = new PointF();
        public PointF topRight = new PointF();

        public WaterSurface(PointF topLeft, PointF topRight, PointF bottomLeft,
                            PointF bottomRight) {
            this.topLeft = topLeft;
            this.topRight = topRight;
            this.bottomLeft = bottomLeft;
            this.bottomRight = bottomRight;
        }

        /**
         * Only the two top corners are checked, and a surface is valid when both have non-negative
         * x and y; the bottom corners are never tested.
         */
        public boolean isValid() {
            return topLeft.x >= 0 && topLeft.y >= 0 && topRight.x >= 0 && topRight.y >= 0;
        }

        @Override
        public String toString() {
            // Prints the corners to two decimals in the constructor's order: top-left, top-right,
            // bottom-left, bottom-right.
            return String.format(Locale.US, "((%.2f, %.2f), (%.2f, %.2f), (%.2f, %.2f), (%.2f, %.2f))",
                    topLeft.x, topLeft.y, topRight.x, topRight.y,
                    bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y
            );
        }
    }
}
