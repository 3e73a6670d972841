/*
 * Click listener for the measure button: each click that gets past the debouncing base class,
 * which drops rapid repeat clicks, is handed with its view to
 * SiteDetailsActivity.onFabMeasureClick.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the measure FAB to the activity.
 */

final class FabMeasureClickListener extends DebouncingOnClickListener {

    private SiteDetailsActivity activity;
    private SiteDetailsActivity_ViewBinding binding;

    FabMeasureClickListener(SiteDetailsActivity_ViewBinding binding, SiteDetailsActivity
            activity) {
        super();
        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View v) {
        activity.onFabMeasureClick(v);
    }
}
