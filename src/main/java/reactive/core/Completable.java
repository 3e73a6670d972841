/*
 * Builds a Completable from a function, failing with a NullPointerException on null before
 * wrapping it in CompletableCreate.
 */
package reactive.core;

import java.util.function.Function;

import reactive.core.internal.completable.CompletableCreate;
import reactive.core.internal.util.ObjectHelper;

public abstract class Completable {
    public static Completable create(Function source) {
        ObjectHelper.requireNonNull(source, "run is null");
        return new CompletableCreate(source);
    }
}
