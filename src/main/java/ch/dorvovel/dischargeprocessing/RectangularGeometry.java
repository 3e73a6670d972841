package ch.dorvovel.dischargeprocessing;

public final class RectangularGeometry extends ChannelGeometry {

    private float parameterA;
    private float parameterB;
    private float[] roughness;

    /**
     * Initialize a type 1 profile with the given coefficients.
     *
     * @param seaFloorSlope First profile parameter.
     * @param topWidth Second profile parameter.
     * @param roughness Array of the roughness values.
     *
     */
    public RectangularGeometry(float seaFloorSlope, float topWidth, float[] roughness) {
        // Parameters keep constructor order: {seaFloorSlope, topWidth}.
        this.parameterA = seaFloorSlope;
        this.parameterB = topWidth;
        this.roughness = roughness;
    }

    @Override
    public final float[] getProfileParameters() {
        // A new array is built on each call, so callers cannot change the stored values.
        return new float[] {parameterA, parameterB};
    }

    @Override
    public final int getProfileType() {
        return 1;
    }

    @Override
    public final float[] getRoughness() {
        return roughness;
    }

}
