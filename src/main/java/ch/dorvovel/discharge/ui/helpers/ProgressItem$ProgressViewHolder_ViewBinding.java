/*
 * Binds ProgressViewHolder's progress bar and message text by id. ProgressItem.bindViewHolder
 * toggles both, so both must be set before a bind.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class ProgressItem$ProgressViewHolder_ViewBinding implements Unbinder {

  /** Target. */
  private ProgressItem.ProgressViewHolder target;

  /**
   * Constructor.
   * @param target Target.
   * @param source Source.
   */
  public ProgressItem$ProgressViewHolder_ViewBinding(
      final ProgressItem.ProgressViewHolder target,
      View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing or the
    // view has another type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressMessage = Utils.findRequiredViewAsType(source, R.id.progress_message, "field 'progressMessage'", TextView.class);
  }

  /** {@inheritDoc} */
  @Override public void unbind() {
    final ProgressItem.ProgressViewHolder target = this.target;

    // A cleared target means the holder was already unbound, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
    }

    target.progressBar = null;
    target.progressMessage = null;
  }

}
