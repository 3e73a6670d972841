/*
 * Debounced click listener for the create-organization button; rapid repeat clicks are ignored,
 * and the view is cast to Button before it reaches the fragment, with a descriptive error if it is
 * another type.
 */
package ch.dorvovel.discharge.ui.auth;

import android.view.View;
import android.widget.Button;

final class CreateOrganizationClickListener extends butterknife.internal.DebouncingOnClickListener {
  private CreateOrganizationFragment_ViewBinding binding;

  private CreateOrganizationFragment fragment;

  CreateOrganizationClickListener(CreateOrganizationFragment_ViewBinding binding, CreateOrganizationFragment fragment) {
    super();
    this.binding = binding;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.createOrganization(butterknife.internal.Utils.castParam(view, "doClick", 0, "createOrganization", 0, Button.class));
  }
}
