package android.arch.lifecycle;

/**
 * Mirrors the library's ViewModel, whose onCleared ViewModelStore calls when clearing and when put
 * replaces an entry; nothing uses this copy.
 */
public abstract class ViewModelCopy<R extends com.google.android.gms.common.api.Result> {
    // Called when the owning store drops or replaces this instance.
    protected void onCleared() {
    }
}
