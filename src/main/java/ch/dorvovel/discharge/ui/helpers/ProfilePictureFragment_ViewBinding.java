/*
 * Binds ProfilePictureFragment's main layout and picture view, and sends clicks on the take-photo
 * image to changeImage(). The clicked view is kept in a field so unbind() can detach its listener
 * later.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class ProfilePictureFragment_ViewBinding implements Unbinder {

  /** Target. */
  private ProfilePictureFragment target;

  /** Change button. */
  private View changeButton;

  /**
   * Constructor.
   * @param target Target.
   * @param source Source.
   */
  public ProfilePictureFragment_ViewBinding(final ProfilePictureFragment target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_main, "field 'mainLayout'", ViewGroup.class);
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.view_profile_picture, "field 'pictureView'", ProfilePictureView.class);

    // The view is stored and not cast, because only its click listener is used.
    changeButton = Utils.findRequiredView(source, R.id.img_take_photo, "method 'changeImage'");
    // DebouncingOnClickListener ignores repeated clicks in quick succession, so a fast double tap
    // opens the action dialog once.
    changeButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changeImage();
      }
    });
  }

  /** {@inheritDoc} */
  @Override
  public void unbind() {
    final ProfilePictureFragment target = this.target;

    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    } else {
      this.target = null;
    }

    target.mainLayout = null;
    target.pictureView = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // fragment reachable.
    changeButton.setOnClickListener(null);
    changeButton = null;
  }

}
