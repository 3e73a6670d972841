package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Iterator;

public class ViewModelStore {

    private final HashMap<String, ViewModel> a = new HashMap<>();

    /**
     * Returns obj unchanged; null throws NullPointerException.
     */
    public static <T> T a(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    final ViewModel get(String key) {
        return this.a.get(key);
    }

    public final void clear() {
        Iterator<ViewModel> iterator = this.a.values().iterator();
        while(iterator.hasNext()) {
            ViewModel value = iterator.next();
            value.onCleared();
        }

        this.a.clear();
    }

    final void put(String key, ViewModel viewModel) {
        // The displaced value gets onCleared(), even when the same instance is put again.
        ViewModel oldValue = this.a.put(key, viewModel);
        if (oldValue != null) {
            oldValue.onCleared();
        }
    }
}
