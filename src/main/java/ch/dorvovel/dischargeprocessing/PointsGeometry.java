package ch.dorvovel.dischargeprocessing;

public final class PointsGeometry extends ChannelGeometry {

    private final float[] profilePoints;
    private final float[] roughness;

    /**
     * Initialize a user-defined profile with the given coefficients.
     *
     * @param profilePoints Array of x and y coordinates of the points defining the cross section.
     * @param roughness Array of the roughness values.
     * @throws IllegalArgumentException if the profilePoints array contains less than 8 elements and/or
     *          if the number of elements is not even.
     */
    public PointsGeometry(float[] profilePoints, float[] roughness) throws IllegalArgumentException {
        // At least 4 (x, y) pairs: 8 floats pass, while 6 floats or 9 floats throw.
        if(profilePoints.length < 8 | profilePoints.length % 2 ==1){
            throw new IllegalArgumentException("profilePoints array must have at least 8 elements"
                                               + " and the number of elements must be even.");
        }
        // Both arrays are kept as given, not copied.
        this.profilePoints = profilePoints;
        this.roughness = roughness;
    }

    @Override
    public final float[] getProfileParameters() {
        return profilePoints;
    }

    @Override
    public final int getProfileType() {
        // Type 4 marks a point-defined profile.
        return 4;
    }

    @Override
    public final float[] getRoughness() {
        return roughness;
    }

}
