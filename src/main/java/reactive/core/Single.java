/*
 * Wraps a Callable in a SingleFromCallable; a null callable fails at once with a
 * NullPointerException whose message says "callable is null".
 */
package reactive.core;

import java.util.concurrent.Callable;

import reactive.core.internal.single.SingleFromCallable;
import reactive.core.internal.util.ObjectHelper;

public abstract class Single<T> {

    public static <T> Single<T> fromCallable(Callable<? extends T> callable) {
        ObjectHelper.requireNonNull(callable, "callable is null");
        return new SingleFromCallable<T>(callable);
    }
}
