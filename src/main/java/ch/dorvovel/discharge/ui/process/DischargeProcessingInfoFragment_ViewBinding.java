/*
 * Binds DischargeProcessingInfoFragment's label, status text and progress bar from the source view
 * by id. A missing id or a view of another type makes the constructor throw. unbind() sets all
 * three fields to null.
 */
package ch.dorvovel.discharge.ui.process;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class DischargeProcessingInfoFragment_ViewBinding implements Unbinder {
    private DischargeProcessingInfoFragment target;

    public DischargeProcessingInfoFragment_ViewBinding(DischargeProcessingInfoFragment target, View source) {
        this.target = target;

        // The quoted text names the field in the exception message if the lookup fails.
        target.processingLabel = Utils.findRequiredViewAsType(source, R.id.processing_label, "field 'processingLabel'", TextInputLayout.class);
        target.processingStatusText = Utils.findRequiredViewAsType(source, R.id.processing_status, "field 'processingStatusText'", EditText.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DischargeProcessingInfoFragment target = this.target;
        // Clearing target makes a second unbind call throw instead of repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.processingLabel = null;
        target.processingStatusText = null;
        target.progressBar = null;
    }
}
