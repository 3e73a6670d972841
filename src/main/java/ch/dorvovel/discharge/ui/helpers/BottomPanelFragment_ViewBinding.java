/*
 * Fills BottomPanelFragment's view fields from the inflated source view and attaches click
 * listeners to the main content and back button; unbind() nulls every field and detaches both
 * listeners. Each lookup fails at bind time if its id is missing or the view has another type.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BottomPanelFragment_ViewBinding implements Unbinder {
  private BottomPanelFragment target;

  /**
   * This and backButtonView are held so unbind() can remove the listeners attached to them.
   */
  private View mainContentView;

  private View backButtonView;

  public BottomPanelFragment_ViewBinding(final BottomPanelFragment target, View source) {
    this.target = target;

    target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingLayout'",
        SlidingUpPanelLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", LinearLayout.class);
    target.dragHandle = Utils.findRequiredViewAsType(source, R.id.drag_handle, "field 'dragHandle'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    View view;
    // Looked up as a plain View first, because the same instance serves as the mainContent field
    // and as the click target.
    view = Utils.findRequiredView(source, R.id.main_content, "field 'mainContent' and method 'closePanel'");
    target.mainContent = Utils.castView(view, R.id.main_content, "field 'mainContent'", FrameLayout.class);
    mainContentView = view;
    // Detached again in unbind(), so after unbinding the view keeps no reference to this listener.
    view.setOnClickListener(new PanelCloseListener(this, target));
    target.panelHeader = Utils.findRequiredViewAsType(source, R.id.panel_header, "field 'panelHeader'", FrameLayout.class);
    target.panelContent = Utils.findRequiredViewAsType(source, R.id.panel_content, "field 'panelContent'", FrameLayout.class);
    target.backBar = Utils.findRequiredViewAsType(source, R.id.back_bar, "field 'backBar'", FrameLayout.class);
    // Same pattern as the main content: one View lookup feeds both the backButton field and its
    // listener.
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'showPanel'");
    target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", ImageButton.class);
    backButtonView = view;
    view.setOnClickListener(new PanelOpenListener(this, target));
    target.dragView = Utils.findRequiredViewAsType(source, R.id.drag_view, "field 'dragView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BottomPanelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a second unbind() throw instead of clearing fields
    // twice.
    this.target = null;

    target.slidingLayout = null;
    target.titleView = null;
    target.dragHandle = null;
    target.titleText = null;
    target.mainContent = null;
    target.panelHeader = null;
    target.panelContent = null;
    target.backBar = null;
    target.backButton = null;
    target.dragView = null;

    mainContentView.setOnClickListener(null);
    mainContentView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
