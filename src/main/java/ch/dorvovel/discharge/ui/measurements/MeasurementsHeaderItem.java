/*
 * Represents one group header in an expandable measurement list, showing its date as month and
 * year, the count of its sub-items and an expand arrow. Items compare and hash by their date, so
 * the adapter treats headers with equal dates as the same header. The view holder animates the
 * arrow between 0 and 180 degrees as the group expands or collapses, and binding sets the resting
 * angle to match the current expanded state.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MeasurementsHeaderItem extends AbstractExpandableHeaderItem {

	private Date date;

	public MeasurementsHeaderItem(Date date) {
		super();
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.item_measurements_header;
	}

	@Override
	public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
		return new MeasurementsHeaderViewHolder(view, adapter);
	}

	@Override
	public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
		MeasurementsHeaderViewHolder h = (MeasurementsHeaderViewHolder) holder;
		// The title is the date formatted as the full month name and four-digit year in the
		// device's default locale.
		h.title.setText(toString());
		h.subtitle.setText(String.valueOf(getSubItemsCount()));
		h.imgExpand.setRotation(isExpanded() ? 180 : 0);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof MeasurementsHeaderItem) {
			MeasurementsHeaderItem inItem = (MeasurementsHeaderItem) o;
			// Date equality compares the exact instant, so two dates in the same month but at
			// different times make unequal headers.
			return this.date.equals(inItem.date);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date);
	}

	public class MeasurementsHeaderViewHolder extends ExpandableViewHolder {

		@BindView(R.id.txt_month_year)
		TextView title;

		@BindView(R.id.txt_num_measurements)
		TextView subtitle;

		@BindView(R.id.img_expand)
		ImageView imgExpand;

		public MeasurementsHeaderViewHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter, true);
			ButterKnife.bind(this, itemView);
		}

		@Override
		protected void expandView(int position) {
			super.expandView(position);
			// Rotating from 0 to 180 degrees over 500 ms flips the arrow, and collapseView plays
			// the reverse, ending at the same angles that bindViewHolder sets.
			ObjectAnimator animator = ObjectAnimator.ofFloat(imgExpand, "rotation", 0f, 180f);
			animator.setDuration(500);
			animator.start();
		}

		@Override
		protected void collapseView(int position) {
			super.collapseView(position);
			ObjectAnimator animator = ObjectAnimator.ofFloat(imgExpand, "rotation", 180f, 0f);
			animator.setDuration(500);
			animator.start();
		}

	}
}
