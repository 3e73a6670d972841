/*
 * Moves a HeaderView child of a CoordinatorLayout in step with its AppBarLayout sibling. Each app
 * bar move yields a collapse ratio that sets the header's Y; past half the scroll range, left
 * margin and text size also shift toward their end values. Fields cache dimensions and whether the
 * header is gone.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ch.dorvovel.discharge.R;

public class CollapsingHeaderBehavior extends CoordinatorLayout.Behavior {
  // Context
  private Context context;

  // State
  private int startMarginLeft;
  private int endMarginLeft;
  private int startMarginBottom;
  private int endMarginRight;
  private boolean hidden;
  private float endTextSize;
  private float startTextSize;

  public CollapsingHeaderBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
  }

  @Override
  public final boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    // Makes CoordinatorLayout call onDependentViewChanged whenever an AppBarLayout sibling changes
    // position or size.
    return dependency instanceof AppBarLayout;
  }

  @Override
  public final boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    HeaderView headerView = (HeaderView) child;

    // Get the dimensions
    if (startMarginLeft == 0) {
      // A zero field counts as unloaded, so each dimension is read from resources on the first
      // callback and reused afterwards.
      startMarginLeft = context.getResources().getDimensionPixelOffset(
          R.dimen.header_view_start_margin_left);
    }
    if (endMarginLeft == 0) {
      endMarginLeft = context.getResources().getDimensionPixelOffset(
          R.dimen.header_view_end_margin_left);
    }
    if (startMarginBottom == 0) {
      startMarginBottom = context.getResources().getDimensionPixelOffset(
          R.dimen.header_view_start_margin_bottom);
    }
    if (endMarginRight == 0) {
      endMarginRight = context.getResources().getDimensionPixelOffset(
          R.dimen.header_view_end_margin_right);
    }
    if (startTextSize == 0) {
      endTextSize = context.getResources().getDimensionPixelSize(
          R.dimen.header_view_end_text_size);
    }
    if (startTextSize == 0) {
      startTextSize = context.getResources().getDimensionPixelSize(
          R.dimen.header_view_start_text_size);
    }

    AppBarLayout appBarLayout = (AppBarLayout) dependency;
    // Ratio runs from 0 at rest to 1 when fully scrolled up; range 200 with Y -50 gives 0.25.
    int range = appBarLayout.getTotalScrollRange();
    float ratio = Math.abs(dependency.getY()) / range;

    // At ratio 0 the header ends startMarginBottom above the app bar's bottom; at 1 it is centred
    // in an action-bar-high strip ending there.
    float newY = dependency.getHeight() + dependency.getY() - headerView.getHeight() -
        (getActionBarSize(context) - headerView.getHeight()) * ratio / 2 -
        startMarginBottom * (1 - ratio);
    CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();

    // Example: range 200, Y -150 gives percentage (150 - 100) / 100 = 0.5, adding half of
    // endMarginLeft to the start margin and putting text size midway.
    if (Math.abs(dependency.getY()) >= range / 2) {
      final float percentage = (Math.abs(dependency.getY()) - range / 2) / Math.abs(range / 2);

      lp.leftMargin = (int) (endMarginLeft * percentage) + startMarginLeft;

      final float textSize = startTextSize + (percentage * (endTextSize - startTextSize));
      headerView.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    } else {
      lp.leftMargin = startMarginLeft;
    }
    lp.rightMargin = endMarginRight;

    headerView.setLayoutParams(lp);

    headerView.setY(newY);

    // Hidden only at a ratio of exactly 1, shown again once the app bar moves back; the flag
    // avoids repeat visibility calls.
    if (hidden && ratio < 1.0f) {
      headerView.setVisibility(View.VISIBLE);
      hidden = false;
    } else if (!hidden && ratio == 1.0f) {
      headerView.setVisibility(View.GONE);
      hidden = true;
    }

    return true;
  }

  // Resolve the theme's action bar size in pixels, 0 if not set
  private static int getActionBarSize(Context context) {
    TypedValue tv = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
      return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());

    return 0;
  }
}
