package ch.dorvovel.discharge;

import java.util.Date;

public final class BuildInfo {
    /**
     * The build time as a Date instance.
     */
    public static final Date BUILD_TIME = new Date(1557743902911L);
}
