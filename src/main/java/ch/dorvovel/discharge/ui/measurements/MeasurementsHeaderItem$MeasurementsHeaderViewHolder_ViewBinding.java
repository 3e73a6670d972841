/*
 * Looks up a header row's month-year title, measurement-count and expand-arrow views by id when
 * constructed, and sets those fields on the holder to null again on unbind.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;

public class MeasurementsHeaderItem$MeasurementsHeaderViewHolder_ViewBinding implements Unbinder {
	@Override
	public void unbind() {
		MeasurementsHeaderItem.MeasurementsHeaderViewHolder target = this.target;
		// A second unbind fails here, because the first call set target to null.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.title = null;
		target.subtitle = null;
		target.imgExpand = null;
	}

	private MeasurementsHeaderItem.MeasurementsHeaderViewHolder target;

	public MeasurementsHeaderItem$MeasurementsHeaderViewHolder_ViewBinding(MeasurementsHeaderItem.MeasurementsHeaderViewHolder target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing or the view has another type, and the quoted
		// field name appears in that error.
		target.title = Utils.findRequiredViewAsType(source, R.id.txt_month_year, "field 'title'", TextView.class);
		target.subtitle = Utils.findRequiredViewAsType(source, R.id.txt_num_measurements, "field 'subtitle'", TextView.class);
		target.imgExpand = Utils.findRequiredViewAsType(source, R.id.img_expand, "field 'imgExpand'", ImageView.class);
	}
}
