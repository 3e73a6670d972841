/*
 * Forwards a debounced click to the fragment's editLevel, which opens the level input dialog.
 * LevelPickingInfoFragment_ViewBinding attaches this listener to the img_edit_level view.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.view.View;

final class EditLevelClickListener
        extends butterknife.internal.DebouncingOnClickListener {
    private LevelPickingInfoFragment_ViewBinding binding;
    private LevelPickingInfoFragment fragment;

    EditLevelClickListener(LevelPickingInfoFragment_ViewBinding binding, LevelPickingInfoFragment fragment) {
        super();
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        this.fragment.editLevel();
    }
}
