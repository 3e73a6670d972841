/*
 * A LinearLayout that shows a name and a last-seen text. Its two TextViews are found by
 * ButterKnife only when inflation from XML finishes, so it must be inflated from a layout that
 * holds R.id.name and R.id.last_seen children.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;

public class HeaderView extends LinearLayout {

  public HeaderView(Context context) {
    super(context);
  }

  public HeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(21)
  public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /** Name. */
  @BindView(R.id.name)
  TextView name;

  /** Last seen. */
  @BindView(R.id.last_seen)
  TextView lastSeen;

  /**
   * Both fields stay null until onFinishInflate has bound them, so a call before that throws a
   * NullPointerException.
   */
  public final void setNameAndLastSeen(String name, String lastSeen) {
    this.name.setText(name);
    this.lastSeen.setText(lastSeen);
  }

  /** {@inheritDoc} */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The bind runs after super so that the inflated children already exist to be found by id.
    ButterKnife.bind(this);
  }

}
