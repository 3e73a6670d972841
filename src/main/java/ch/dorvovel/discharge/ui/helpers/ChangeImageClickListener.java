package ch.dorvovel.discharge.ui.helpers;

import android.view.View;

/**
 * Forwards clicks to ProfilePictureFragment.changeImage, whichever view was clicked.
 */
final class ChangeImageClickListener extends butterknife.a.a_2 {

    private ProfilePictureFragment_ViewBinding binding;
    private ProfilePictureFragment fragment;

    ChangeImageClickListener(ProfilePictureFragment_ViewBinding binding, ProfilePictureFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void a(View view) {
        fragment.changeImage();
    }
}
