/*
 * Forwards fab clicks to the activity's onFabClick; ButterKnife's DebouncingOnClickListener base
 * drops a click that comes while an earlier one is still being debounced, so a fast double tap
 * does not start and cancel at once.
 */
package ch.dorvovel.discharge.ui.process;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class FabClickListener extends DebouncingOnClickListener {
    private DischargeProcessingActivity_ViewBinding binding;
    private DischargeProcessingActivity activity;

    FabClickListener(DischargeProcessingActivity_ViewBinding binding, DischargeProcessingActivity activity) {
        super();

        this.binding = binding;
        this.activity = activity;
    }

    @Override
    public final void doClick(View view) {
        activity.onFabClick();
    }
}
