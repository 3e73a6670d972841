/*
 * Keeps ViewModels by string key for one owner; replacing a key or clearing the store calls
 * onCleared on each dropped instance.
 */
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Iterator;

public class ViewModelStore {

    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    final ViewModel get(String key) {
        return this.mMap.get(key);
    }

    /**
     * Every stored model gets onCleared before the map is emptied, so later get calls return null.
     */
    public final void clear() {
        Iterator<ViewModel> iterator = this.mMap.values().iterator();
        while(iterator.hasNext()) {
            ViewModel value = iterator.next();
            value.onCleared();
        }

        this.mMap.clear();
    }

    final void put(String key, ViewModel viewModel) {
        // The displaced value gets onCleared(), even when the same instance is put again.
        ViewModel oldValue = this.mMap.put(key, viewModel);
        if (oldValue != null) {
            oldValue.onCleared();
        }
    }
}
