package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Iterator;

public class ViewModelStore {

    private final HashMap<String, o> a = new HashMap<>();

    /**
     * Returns obj unchanged; null throws NullPointerException.
     */
    public static <T> T a(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    final o get(String key) {
        return this.a.get(key);
    }

    public final void clear() {
        Iterator<o> iterator = this.a.values().iterator();
        while(iterator.hasNext()) {
            o value = iterator.next();
            value.a();
        }

        this.a.clear();
    }

    final void put(String key, o viewModel) {
        // The displaced value gets a(), even when the same instance is put again.
        o oldValue = this.a.put(key, viewModel);
        if (oldValue != null) {
            oldValue.a();
        }
    }
}
