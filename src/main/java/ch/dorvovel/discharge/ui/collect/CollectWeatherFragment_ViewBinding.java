/*
 * Binds CollectWeatherFragment's mainLayout to the main_layout view of the inflated layout,
 * requiring it to be a ViewGroup, and releases it in unbind().
 */
package ch.dorvovel.discharge.ui.collect;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class CollectWeatherFragment_ViewBinding implements Unbinder {
  private CollectWeatherFragment target;

  public CollectWeatherFragment_ViewBinding(CollectWeatherFragment target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CollectWeatherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field makes unbind() single-use: a repeat call hits the check
    // above and throws.
    this.target = null;

    target.mainLayout = null;
  }
}
