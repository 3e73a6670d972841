/*
 * Reacts to the site spinner: each selection clears the list and records whether all sites are
 * shown. It then either loads local measurements or, for a single site with cloud measurements
 * enabled in settings, makes the adapter load more at start-up. Finally it syncs the cloud menu
 * item's check and icon alpha, the saved showAllSites setting and pull-to-refresh with the new
 * mode.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.view.View;
import android.widget.AdapterView;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.model.Site;

final class SiteSelectionListener implements AdapterView.OnItemSelectedListener {
	private MeasurementsFragment fragment;

	SiteSelectionListener(MeasurementsFragment measurementsFragment) {
		fragment = measurementsFragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		fragment.resetList();

		// The first entry stands for all sites
		if (position == 0) {
			fragment.showAllSites = true;
			// Cloud measurements are always off for all sites, so only local ones are loaded.
			fragment.showCloudMeasurements = false;
			fragment.loadLocalMeasurements();
		} else {
			App.setCurrentSite((Site) fragment.sites.get(position));
			fragment.showAllSites = false;
			fragment.showCloudMeasurements = App.getSettings().getBoolean("showCloudMeasurements", false);
			if (fragment.showCloudMeasurements) {
				fragment.adapter.setLoadingMoreAtStartUp(true);
			} else {
				fragment.loadLocalMeasurements();
			}
		}

		fragment.cloudMenuItem.setChecked(fragment.showCloudMeasurements);
		fragment.cloudMenuItem.getIcon().setAlpha(fragment.showCloudMeasurements ? 255 : 138);
		App.getSettings().edit().putBoolean("showAllSites", fragment.showAllSites).apply();
		fragment.swipeRefresh.setEnabled(fragment.showCloudMeasurements);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		App.setCurrentSite(null);
	}
}
