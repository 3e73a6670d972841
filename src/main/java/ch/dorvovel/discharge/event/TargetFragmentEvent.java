package ch.dorvovel.discharge.event;

public final class TargetFragmentEvent {
    /**
     * Holds the fragment's Class object, not an instance of it, and never null after construction.
     */
    private final Class<?> targetFragment;

    /**
     * @param targetFragment The fragment that is going to be displayed.
     */
    public TargetFragmentEvent(Class<?> targetFragment) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(targetFragment, "targetFragment");
        this.targetFragment = targetFragment;
    }

    public final Class<?> getTargetFragment() {
        return this.targetFragment;
    }
}
