package android.arch.lifecycle;

final class k implements Runnable {

    private LiveData a;

    k(LiveData l) {
        a = l;
    }

    @Override
    public final void run() {
        Object value;
        Object lock = a.a;
        // Swap out the pending value under the lock; a.a(value) runs only after the lock is
        // released.
        synchronized (lock) {
            value = a.f;
            lock = LiveData.NOT_SET;
            a.f = lock;
        }
        a.a(value);
    }
}
