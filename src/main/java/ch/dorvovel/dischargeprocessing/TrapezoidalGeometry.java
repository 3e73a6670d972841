package ch.dorvovel.dischargeprocessing;

public final class TrapezoidalGeometry extends ChannelGeometry {

    private float parameterA;
    private float parameterB;
    private float parameterC;
    private float[] roughness;

    /**
     * Initialize a type 3 profile with the given coefficients.
     *
     * @param seaFloorSlope First profile parameter.
     * @param leftSeaFloorTopWidth Second profile parameter.
     * @param rightSeaFloorTopWidth Third profile parameter.
     * @param roughness Array of the roughness values.
     */
    public TrapezoidalGeometry(float seaFloorSlope, float leftSeaFloorTopWidth,
                             float rightSeaFloorTopWidth, float[] roughness) {
        // parameterB holds the right width and parameterC the left; keep these assignments in step
        // with the return order below.
        this.parameterA = seaFloorSlope;
        this.parameterB = rightSeaFloorTopWidth;
        this.parameterC = leftSeaFloorTopWidth;
        this.roughness = roughness;
    }

    @Override
    public final float[] getProfileParameters() {
        // Returns {seaFloorSlope, leftSeaFloorTopWidth, rightSeaFloorTopWidth}, the constructor
        // order; e.g. (0.1, 2, 3) gives {0.1, 2, 3}.
        return new float[] {parameterA, parameterC, parameterB};
    }

    @Override
    public final int getProfileType() {
        return 3;
    }

    @Override
    public final float[] getRoughness() {
        return roughness;
    }

}
