/*
 * Runs the list's selection action mode with the selection menu, titling it with the number of
 * selected items.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.support.v7.view.ActionMode;

import ch.dorvovel.discharge.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;

final class SelectionActionModeHelper extends ActionModeHelper {
	private MeasurementsFragment fragment;

	SelectionActionModeHelper(MeasurementsFragment measurementsFragment, FlexibleAdapter adapter, int menuRes, ActionMode.Callback callback) {
		super(adapter, R.menu.menu_measurements_selection, callback);
		fragment = measurementsFragment;
	}

	@Override
	public void updateContextTitle(int count) {
		if (mActionMode != null) {
			// A count of 1 picks the singular string and any other count the plural one, e.g. 3
			// gives action_selected_many with "3"; without an active mode no title is set.
			mActionMode.setTitle(fragment.getString((count == 1) ? R.string.action_selected_one : R.string.action_selected_many, String.valueOf(count)));
		}
	}
}
