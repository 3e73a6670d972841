/*
 * Fills the activity's four view fields and its header height from the layout and the resources,
 * and clears the view fields again in unbind.
 */
package ch.dorvovel.discharge.ui.auth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    target.layoutMain = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'layoutMain'", ViewGroup.class);
    target.header = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.view_header, "field 'header'", FrameLayout.class);
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'title'", LinearLayout.class);
    target.textSignInTrying = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.text_sign_in_trying, "field 'textSignInTrying'", TextView.class);

    Context context = source.getContext();
    // getDimensionPixelSize gives a whole number of pixels, which serves as the int end value of
    // the header animation; unbind leaves this field set because it holds no view.
    target.signInHeaderHeight = context.getResources()
        .getDimensionPixelSize(R.dimen.sign_in_header_hight);
  }

  @Override
  public void unbind() {
    SignInActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMain = null;
    target.header = null;
    target.title = null;
    target.textSignInTrying = null;
  }
}
