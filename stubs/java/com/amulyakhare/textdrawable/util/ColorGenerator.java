/*
 * Stand-in for ColorGenerator of TextDrawable (com.amulyakhare:com.amulyakhare.textdrawable), which
 * Maven Central does not serve: picks a colour of a fixed palette from a key's hash code.
 */
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorGenerator {
    public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74,
            0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

    private final List<Integer> colors;
    private final Random random = new Random();

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors.get(Math.floorMod(key.hashCode(), colors.size()));
    }

    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }
}
