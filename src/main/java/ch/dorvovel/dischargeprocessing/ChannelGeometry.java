/*
 * Supplies a channel profile's type code, parameter array and roughness values.
 */
package ch.dorvovel.dischargeprocessing;

public abstract class ChannelGeometry {
    public abstract float[] getProfileParameters();

    public abstract int getProfileType();

    public abstract float[] getRoughness();
}
