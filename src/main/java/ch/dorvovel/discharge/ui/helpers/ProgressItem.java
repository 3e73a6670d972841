/*
 * A FlexibleAdapter list item that shows either a spinner or a status message, chosen by an int
 * state. setState only stores the value. The adapter inflates progress_item, builds a
 * ProgressViewHolder, and bindViewHolder reads state at bind time to pick which view is visible,
 * so a new state shows only after the row is bound again.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.AnimatorHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

/**
 * Progress item.
 */
public final class ProgressItem extends AbstractFlexibleItem {

  /**
   * These constants are plain ints, not an enum. NO_MORE through ERROR each pick a message, while
   * LOADING (5) and any other value fall to the default branch and show the spinner.
   */
  public static final class ProgressState {

    public static final int NO_MORE = 1;
    public static final int DISABLED = 2;
    public static final int CANCELLED = 3;
    public static final int ERROR = 4;
    public static final int LOADING = 5;

    private static final int[] VALUES = {NO_MORE, DISABLED, CANCELLED, ERROR, LOADING};
    /**
     * A copy is returned, so callers cannot change the shared array.
     */
    public static int[] values() { return VALUES.clone(); }

    /** Constructor. */
    protected ProgressState() {}
  }

  /** State. */
  private int state = ProgressState.NO_MORE;

  /**
   * Sets the state.
   * @param state State.
   */
  public final void setState(int state) {
    // No range check is made; for example setState(0) also ends in the default branch and shows
    // the spinner.
    this.state = state;
  }

  /** {@inheritDoc} */
  @Override
  public final int getLayoutRes() {
    return R.layout.progress_item;
  }

  /** {@inheritDoc} */
  @Override
  public final RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
    return new ProgressViewHolder(view, adapter);
  }

  /** {@inheritDoc} */
  @Override
  public final void bindViewHolder(FlexibleAdapter adapter,
                                   RecyclerView.ViewHolder holder,
                                   int position,
                                   List payloads) {
    ProgressViewHolder h = (ProgressViewHolder) holder;
    Context ctx = h.itemView.getContext();

    // Both visibilities are reset on every bind, so a recycled holder cannot keep the spinner or
    // message from an earlier state.
    h.progressBar.setVisibility(View.GONE);
    h.progressMessage.setVisibility(View.VISIBLE);
    switch (state) {
      case ProgressState.NO_MORE:
        h.progressMessage.setText(ctx.getString(R.string.measurement_endless_no_more));
        break;
      case ProgressState.DISABLED:
        h.progressMessage.setText(ctx.getString(R.string.measurement_endless_disabled));
        break;
      case ProgressState.CANCELLED:
        h.progressMessage.setText(ctx.getString(R.string.measurement_endless_cancel));
        break;
      case ProgressState.ERROR:
        h.progressMessage.setText(ctx.getString(R.string.measurement_endless_error));
        break;
      default:
        // The message is hidden here and left with whatever text it last had.
        h.progressBar.setVisibility(View.VISIBLE);
        h.progressMessage.setVisibility(View.GONE);
    }
  }

  /**
   * View holder.
   */
  static class ProgressViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

    /** Progress bar. */
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /** Progress message. */
    @BindView(R.id.progress_message)
    TextView progressMessage;

    /**
     * Constructor.
     * @param view View.
     * @param adapter Adapter.
     */
    ProgressViewHolder(View view, FlexibleAdapter adapter) {
      super(view, adapter);
      // The bind runs after super, against the same view the holder was built with.
      ButterKnife.bind(this, view);
    }

    /** {@inheritDoc} */
    @Override
    public final void scrollAnimators(List<Animator> animators) {
      // Rows scroll in with a scale animation, with 0f passed to the helper.
      AnimatorHelper.scaleAnimator(animators, itemView, 0f);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final boolean equals(Object obj) {
    // Equality is by identity only, so two items in the same state still count as different.
    return this == obj;
  }
}
