package reactive.core.internal.completable;

import com.google.firebase.b_2;

import reactive.core.Completable;

/**
 * Stores the source as given; the null check is done by Completable.create.
 */
public  final class CompletableCreate extends Completable {

    private b_2.c_2 source;

    public CompletableCreate(b_2.c_2 source) {
        this.source = source;
    }
}
