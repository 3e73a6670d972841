/*
 * Hides the fragment's info text and divider when the list scrolls down by more than 16 pixels in
 * one event, and shows them again on an upward scroll of more than 16. It does nothing while the
 * search field is visible.
 */
package ch.dorvovel.discharge.ui.auth;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class JoinScrollListener extends RecyclerView.OnScrollListener {
  private JoinOrganizationsFragment fragment;

  JoinScrollListener(JoinOrganizationsFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    if (fragment.txtSearch.getVisibility() == View.VISIBLE) {
      return;
    }
    // The visibility checks keep each change one-way. For example, dy=20 with the info already
    // gone does nothing, and a |dy| of 16 or less never toggles, so small jitter is ignored.
    if (dy > 16 && fragment.txtInfo.getVisibility() == View.VISIBLE) {
      fragment.txtInfo.setVisibility(View.GONE);
      fragment.imgDivider.setVisibility(View.GONE);
    } else if (dy < -16 && fragment.txtInfo.getVisibility() == View.GONE) {
      fragment.imgDivider.setVisibility(View.VISIBLE);
      fragment.txtInfo.setVisibility(View.VISIBLE);
    }
  }
}
