package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Unbinder;

import ch.dorvovel.discharge.R;

/**
 * Only int colours are assigned from resources, so there are no view references for unbind to
 * clear.
 */
public class GraphView_ViewBinding implements Unbinder {
  /**
   * Required method for implementing the Unbinder interface. Since
   * we have nothing to unbind, we provide an empty implementation.
   */
  @Override
  public void unbind() {
  }

  /**
   * Constructor for binding GraphView.
   * @param target GraphView.
   * @param source View.
   */
  @Deprecated
  public GraphView_ViewBinding(GraphView target, View source) {
    // The source view is used only for its context, which resolves the colour resources.
    this(target, source.getContext());
  }

  /**
   * Constructor for binding GraphView.
   * @param target GraphView.
   * @param context Context.
   */
  private GraphView_ViewBinding(GraphView target, Context context) {
    target.dataColor = ContextCompat.getColor(context, R.color.colorPrimary);
    target.selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
    target.axesColor = ContextCompat.getColor(context, R.color.secondaryTextDefaultMaterialLight);
  }
}
