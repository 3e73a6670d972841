package ch.dorvovel.dischargeprocessing;

public final class ParabolicGeometry extends ChannelGeometry {

    private float parameterA;
    private float parameterB;
    private float[] roughness;

    /**
     * Initialize a type 2 profile with the given coefficients.
     *
     * @param seaFloorWidth First profile parameter.
     * @param seaFloorTopWidth Second profile parameter.
     * @param roughness Array of the roughness values.
     */
    public ParabolicGeometry(float seaFloorWidth, float seaFloorTopWidth, float[] roughness) {
        // Parameters keep constructor order: {seaFloorWidth, seaFloorTopWidth}.
        this.parameterA = seaFloorWidth;
        this.parameterB = seaFloorTopWidth;
        this.roughness = roughness;
    }

    @Override
    public final float[] getProfileParameters() {
        // A new array is built on each call, so callers cannot change the stored values.
        return new float[] {parameterA, parameterB};
    }

    @Override
    public final int getProfileType() {
        return 2;
    }

    @Override
    public final float[] getRoughness() {
        return roughness;
    }

}
