/*
 * After ButterKnife's debounce, casts the clicked view to ImageView with Utils.castParam and
 * passes it to toggleSearch. The cast throws, with the method and parameter names in its message,
 * if the view is of another type.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

final class ToggleSearchClickListener extends DebouncingOnClickListener {
  private JoinOrganizationsFragment_ViewBinding binding;
  private JoinOrganizationsFragment fragment;

  ToggleSearchClickListener(JoinOrganizationsFragment_ViewBinding binding,
      JoinOrganizationsFragment fragment) {
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.toggleSearch(Utils.castParam(view, "doClick", 0, "toggleSearch", 0, ImageView.class));
  }
}
