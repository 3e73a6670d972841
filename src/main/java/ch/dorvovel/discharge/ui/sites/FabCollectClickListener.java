/*
 * Click listener for the collect button: each click that gets past the debouncing base class,
 * which drops rapid repeat clicks, is handed with its view to
 * SiteDetailsActivity.onFabCollectClick.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the collect FAB to the activity.
 */

final class FabCollectClickListener extends DebouncingOnClickListener {

    private SiteDetailsActivity activity;
    private SiteDetailsActivity_ViewBinding binding;

    FabCollectClickListener(SiteDetailsActivity_ViewBinding binding, SiteDetailsActivity
            activity) {
        super();
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View v) {
        activity.onFabCollectClick(v);
    }
}
