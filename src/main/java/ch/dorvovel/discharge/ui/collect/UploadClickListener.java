/*
 * Calls the fragment's uploadMeasurement() when clicked, with the debouncing base class ignoring
 * clicks that come before it re-enables itself after the previous one.
 */
package ch.dorvovel.discharge.ui.collect;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class UploadClickListener extends DebouncingOnClickListener {

    private CollectFragment_ViewBinding binding;
    private CollectFragment fragment;

    UploadClickListener(CollectFragment_ViewBinding binding, CollectFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        fragment.uploadMeasurement();
    }
}
