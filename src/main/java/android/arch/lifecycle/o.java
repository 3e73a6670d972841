package android.arch.lifecycle;

/**
 * ViewModelStore calls a() when clearing and when put replaces an entry.
 */
public abstract class o<R extends com.google.android.gms.common.api.Result> {
    // Called when the owning store drops or replaces this instance.
    protected void a() {
    }
}
