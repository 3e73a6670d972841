/*
 * Binds SiteDetailsActivity's views and colors from its layout and connects the two floating
 * buttons to their click methods. The constructor fills the target's fields and keeps the two
 * clickable views; unbind nulls those fields and removes the listeners, and may run only once.
 */
package ch.dorvovel.discharge.ui.sites;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class SiteDetailsActivity_ViewBinding implements Unbinder {
  private SiteDetailsActivity target;

  private View measureView;
  private View collectView;

  /**
   * A required view that is missing or of the wrong type ends binding with an error that names the
   * field.
   */
  public SiteDetailsActivity_ViewBinding(SiteDetailsActivity target, View source) {
    this.target = target;

    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", CoordinatorLayout.class);

    View view;
    view = Utils.findRequiredView(source, R.id.fab_measure, "field 'fabMeasure' and method 'onFabMeasureClick'");
    target.fabMeasure = Utils.castView(view, R.id.fab_measure, "field 'fabMeasure'", FloatingActionButton.class);
    measureView = view;
    view.setOnClickListener(new FabMeasureClickListener(this, target));

    view = Utils.findRequiredView(source, R.id.fab_collect, "field 'fabCollect' and method 'onFabCollectClick'");
    target.fabCollect = Utils.castView(view, R.id.fab_collect, "field 'fabCollect'", FloatingActionButton.class);
    collectView = view;
    view.setOnClickListener(new FabCollectClickListener(this, target));

    target.imageSite = Utils.findRequiredViewAsType(source, R.id.image_site, "field 'imageSite'", ImageView.class);

    Context context = source.getContext();
    // Colors are resolved through the source view's context.
    target.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
    target.colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
  }

  @Override
  public void unbind() {
    SiteDetailsActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarLayout = null;
    target.mainLayout = null;
    target.fabMeasure = null;
    target.fabCollect = null;
    target.imageSite = null;

    // The click listeners hold the target, so they are removed here as well.
    measureView.setOnClickListener(null);
    measureView = null;
    collectView.setOnClickListener(null);
    collectView = null;
  }
}
