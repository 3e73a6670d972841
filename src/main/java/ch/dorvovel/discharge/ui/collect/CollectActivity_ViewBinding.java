package ch.dorvovel.discharge.ui.collect;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

/**
 * Binds the activity's toolbar field to the required view with that id, throwing an exception that
 * names the field if the view is missing or of another type. unbind nulls the field, and a second
 * unbind throws.
 */
public class CollectActivity_ViewBinding implements Unbinder {
  private CollectActivity target;

  public CollectActivity_ViewBinding(CollectActivity target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    CollectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
