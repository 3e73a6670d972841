package ch.dorvovel.discharge.event;

/**
 * Dispatched when a measurement failed to synchronize.
 */
public final class MeasurementFailed {
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Throwable throwable;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Long id;

    /**
     * Only throwable goes through the null check; id is a boxed Long stored unchecked, so it may
     * be null.
     */
    public MeasurementFailed(Long id, Throwable throwable) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        this.id = id;
        this.throwable = throwable;
    }

    public final Long getId() {
        return this.id;
    }

    public final Throwable getThrowable() {
        return this.throwable;
    }
}
