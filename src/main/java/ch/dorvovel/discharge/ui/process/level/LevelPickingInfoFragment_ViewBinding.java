/*
 * Binds the fragment's two EditText fields and its edit icon by id, and wires the icon's click to
 * editLevel through EditLevelClickListener. It also reads the dialog margins as pixel sizes.
 * unbind() may run only once: it clears the fields and the click listener, and a second call
 * throws.
 */
package ch.dorvovel.discharge.ui.process.level;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

public class LevelPickingInfoFragment_ViewBinding implements Unbinder {
    private LevelPickingInfoFragment target;

    private View editLevelButton;

    public LevelPickingInfoFragment_ViewBinding(final LevelPickingInfoFragment target,
            View source) {
        this.target = target;

        // findRequiredViewAsType fails with the quoted description when the id is missing or its
        // view has another type.
        target.waterLevelText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.water_level, "field 'waterLevelText'", EditText.class);
        target.dischargeText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.discharge, "field 'dischargeText'", EditText.class);
        this.editLevelButton = butterknife.internal.Utils.findRequiredView(source, R.id.img_edit_level, "method 'editLevel'");
        this.editLevelButton.setOnClickListener(new EditLevelClickListener(this, target));
        Context context = source.getContext();
        Resources res = context.getResources();
        target.dialogMarginLeft = res.getDimensionPixelSize(R.dimen.dialog_margin_left);
        target.dialogMarginTop = res.getDimensionPixelSize(R.dimen.dialog_margin_top);
        target.dialogMarginRight = res.getDimensionPixelSize(R.dimen.dialog_margin_right);
        target.dialogMarginBottom = res.getDimensionPixelSize(R.dimen.dialog_margin_bottom);
    }

    @Override
    public void unbind() {
        LevelPickingInfoFragment target = this.target;
        // target doubles as the bound flag. It is cleared before the fields, so a second unbind
        // sees null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.waterLevelText = null;
        target.dischargeText = null;

        // Removing the listener drops its references to this binding and to the fragment.
        this.editLevelButton.setOnClickListener(null);
        this.editLevelButton = null;
    }
}
