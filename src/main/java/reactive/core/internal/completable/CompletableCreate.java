/*
 * Completable subclass that only stores the function passed to Completable.create and runs nothing
 * itself.
 */
package reactive.core.internal.completable;

import java.util.function.Function;

import reactive.core.Completable;

public  final class CompletableCreate extends Completable {

    private Function source;

    public CompletableCreate(Function source) {
        this.source = source;
    }
}
