/*
 * Single subclass that keeps the Callable passed to Single.fromCallable without calling it.
 */
package reactive.core.internal.single;

import reactive.core.Single;

import java.util.concurrent.Callable;

public final class SingleFromCallable<T> extends Single<T> {
    private Callable<? extends T> callable;


    public SingleFromCallable(Callable<? extends T> callable) {
        this.callable = callable;
    }
}
