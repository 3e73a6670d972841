/*
 * Binds HeaderView's name and last-seen TextViews by id from a source view, and clears them again
 * on unbind(). The target field is shared by both and shows whether the binding is still active.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class HeaderView_ViewBinding implements Unbinder {

  /** Target. */
  private HeaderView target;

  /**
   * Constructor.
   * @param target Target.
   * @param source Source.
   */
  public HeaderView_ViewBinding(HeaderView target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is missing or the
    // view has another type.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.lastSeen = Utils.findRequiredViewAsType(source, R.id.last_seen, "field 'lastSeen'", TextView.class);
  }

  /** {@inheritDoc} */
  @Override
  public void unbind() {
    final HeaderView target = this.target;

    // A second unbind() finds target null and throws, so each binding can be undone only once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
    }

    target.name = null;
    target.lastSeen = null;
  }

}
