package ch.dorvovel.dischargeprocessing;

import java.util.Date;

/**
 * Holds the build time as epoch milliseconds; DischargeProcessing logs it at class load.
 */
public final class BuildInfo {

    /** Represents the time at build. */
    public static final Date BUILD_DATE = new Date(1540562045386L);

}
