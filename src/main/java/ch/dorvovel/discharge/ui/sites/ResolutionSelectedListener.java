/*
 * Turns a spinner selection such as "720p" into the integer 720 and stores it as the video
 * resolution of the fragment's site. It reads the fragment's package-private editable, binding and
 * site fields directly.
 */
package ch.dorvovel.discharge.ui.sites;

import android.view.View;
import android.widget.AdapterView;

final class ResolutionSelectedListener implements AdapterView.OnItemSelectedListener {

    private SiteFragment fragment;

    ResolutionSelectedListener(SiteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only an editable site takes the selected resolution
        if (!fragment.editable) return;
        String videoResolution = (String) fragment.binding.spinnerSiteType.getSelectedItem();
        try {
            // remove the 'p' at the end of the resolution string
            int r = Integer.parseInt(videoResolution.substring(0, videoResolution.length() - 1));
            // Reselecting the value the site already has, such as the one setupViews selects,
            // leaves the synced flag untouched.
            if (fragment.site.getVideoResolution() != r) {
                fragment.site.setVideoResolution(r);
                fragment.site.setSynced(false);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
