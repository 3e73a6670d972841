package ch.dorvovel.discharge.ui.collect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.SyncFloatingActionButton;

/**
 * Binds the level fragment's layout, level and discharge fields and sync button from the root
 * view. It attaches a LevelEditorActionListener to the level field and a SendClickListener to the
 * button, and each lookup throws, naming the field, if the view is missing or of another type.
 */
public class CollectLevelFragment_ViewBinding implements Unbinder {
  private CollectLevelFragment target;

  /**
   * The two views with listeners are kept here because unbind nulls the target fields before it
   * removes the listeners.
   */
  private View levelView;
  private View fabView;

  public CollectLevelFragment_ViewBinding(CollectLevelFragment target, View source) {
    this.target = target;

    View view;
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.txt_level_value, "field 'txtLevelValue' and method 'setLevel'");
    target.txtLevelValue = Utils.castView(view, R.id.txt_level_value, "field 'txtLevelValue'", EditText.class);
    levelView = view;
    ((TextView)view).setOnEditorActionListener(new LevelEditorActionListener(this, target));

    target.txtDischargeValue = Utils.findRequiredViewAsType(source, R.id.txt_discharge_value, "field 'txtDischargeValue'", EditText.class);

    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'sendMeasurement'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", SyncFloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new SendClickListener(this, target));
  }

  @Override
  public void unbind() {
    CollectLevelFragment target = this.target;
    // target is null after the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.txtLevelValue = null;
    target.txtDischargeValue = null;
    target.fab = null;

    ((TextView)levelView).setOnEditorActionListener(null);
    levelView = null;

    fabView.setOnClickListener(null);
    fabView = null;
  }
}
