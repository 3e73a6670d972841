/*
 * Debounced click handler that forwards each click on its view to the held fragment's
 * changeImage(); the view argument itself is not consulted.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.view.View;

final class ChangeImageClickListener extends butterknife.internal.DebouncingOnClickListener {

    private ProfilePictureFragment_ViewBinding binding;
    private ProfilePictureFragment fragment;

    ChangeImageClickListener(ProfilePictureFragment_ViewBinding binding, ProfilePictureFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        fragment.changeImage();
    }
}
