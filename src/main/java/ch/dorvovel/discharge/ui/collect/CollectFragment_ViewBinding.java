package ch.dorvovel.discharge.ui.collect;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

/**
 * Looks up the fragment's button, pager and empty-state views in the inflated root, throwing an
 * exception that names the field if one is missing or of the wrong type, and attaches an
 * UploadClickListener to the button. unbind nulls those fields and removes the listener, and a
 * second unbind throws.
 */
public class CollectFragment_ViewBinding implements Unbinder {
  private CollectFragment target;

  /**
   * Kept apart from target.fab because unbind nulls the target fields before it detaches the click
   * listener.
   */
  private View fabView;

  public CollectFragment_ViewBinding(CollectFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'uploadMeasurement'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new UploadClickListener(this, target));

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);

    target.noSitesView = Utils.findRequiredViewAsType(source, R.id.no_sites, "field 'noSitesView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CollectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fab = null;
    target.pager = null;
    target.noSitesView = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
