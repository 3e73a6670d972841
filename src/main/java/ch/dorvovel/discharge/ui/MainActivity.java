package ch.dorvovel.discharge.ui;

import android.content.Intent;
import android.os.Bundle;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.UserEvent;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementsFragment;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Target of the SITES and MEASUREMENTS actions: shows MeasurementsFragment for MEASUREMENTS and
 * SitesFragment for any other action.
 */
public class MainActivity extends DrawerActivity {

    private static boolean showsMeasurements(Intent intent) {
        return "ch.dorvovel.discharge.MEASUREMENTS".equals(intent.getAction());
    }

    private void showFragment(Intent intent) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, showsMeasurements(intent) ? new MeasurementsFragment() : new SitesFragment())
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        setTitle(showsMeasurements(getIntent()) ? R.string.fragment_measurements : R.string.fragment_sites);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(getIntent());
        }
    }

    /**
     * Reached through SINGLE_TOP starts. A search from the sites' SearchView keeps the fragment.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }
        setIntent(intent);
        setTitle(showsMeasurements(intent) ? R.string.fragment_measurements : R.string.fragment_sites);
        showFragment(intent);
    }

    @Override
    @Subscribe(sticky = true)
    public void onUserAccountChanged(UserEvent event) {
        super.onUserAccountChanged(event);
    }
}
