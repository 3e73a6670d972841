/*
 * Hands every editor action, whatever its id or key event, to the fragment's setLevel() and
 * returns that result, which tells the TextView whether the action was handled.
 */
package ch.dorvovel.discharge.ui.collect;

import android.view.KeyEvent;
import android.widget.TextView;

final class LevelEditorActionListener implements TextView.OnEditorActionListener {

    private CollectLevelFragment_ViewBinding binding;
    private CollectLevelFragment fragment;

    LevelEditorActionListener(CollectLevelFragment_ViewBinding binding, CollectLevelFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return fragment.setLevel();
    }
}
