/*
 * Opens a form for a new site, but only if the current organization may manage sites; otherwise it
 * just posts a sticky emergency sign-out event and builds no screen. While the activity runs, App
 * holds a draft site as its current site, and currentSite keeps the site that was current before,
 * so onBackPressed can put it back. The draft's position comes from saved state on recreation, or
 * else from latitude and longitude intent extras. save writes the current site once the form
 * accepts it, then opens the details screen.
 */
package ch.dorvovel.discharge.ui.sites;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;

import com.reactiveandroid.query.Select;

import org.greenrobot.eventbus.EventBus;

public class SiteAddActivity extends AppCompatActivity {
    /**
     * Site that App held as current before the draft replaced it; it is restored on back and kept
     * across recreation by its database id.
     */
    private Site currentSite;
    private SiteFragment siteForm;
    /**
     * Stays at latitude and longitude 0 when neither saved state nor intent extras supply them.
     */
    private final Location location = new Location("");

    public void cancel(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Puts the earlier site back, so leaving without saving drops the draft from App.
        App.setCurrentSite(currentSite);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getCurrentOrganization().getPermissions().canManageSites()) {
            EventBus.getDefault().postSticky(new EmergencySignOutEvent());
        } else {
            if (savedInstanceState != null) {
                location.setLatitude(savedInstanceState.getDouble("latitude"));
                location.setLongitude(savedInstanceState.getDouble("longitude"));
            } else {
                Bundle intentExtras = getIntent().getExtras();
                if (intentExtras != null) {
                    location.setLatitude(getIntent().getDoubleExtra("latitude", 0));
                    location.setLongitude(getIntent().getDoubleExtra("longitude", 0));
                }
            }

            setContentView(R.layout.activity_site_edit);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            siteForm = SiteFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, siteForm).commit();

            // Must come after setSupportActionBar, since the action bar used here is the toolbar
            // set just above.
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // This must be read before the draft replaces the current site below. A recreated
            // activity finds its draft there, so it takes the earlier site from its saved state.
            currentSite = savedInstanceState == null ? App.getCurrentSite()
                    : Site.load(Site.class, savedInstanceState.getLong("currentSiteId", -1));
            // New sites get negative remote ids until they are synced
            Site lastSite = Select.from(Site.class).where("remote_id < 0").orderBy("remote_id").fetchSingle();
            // Gives the draft a remote id one below the lowest negative one stored: with -1 and -3
            // present the query returns -3 and the draft gets -4; with none it gets -1.
            long remoteId = lastSite == null ? -1 : lastSite.getRemoteId() - 1;
            Site site = new Site(remoteId, new Long[]{App.getCurrentOrganization().getId()}, getString(R.string.add_site_default_name),
                    location.getLatitude(), location.getLongitude(), 1);
            site.setProfile(new Profile(Profile.Type.RECTANGULAR));
            App.setCurrentSite(site);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putDouble("latitude", location.getLatitude());
        savedInstanceState.putDouble("longitude", location.getLongitude());
        // -1 for none, as App stores the current site
        savedInstanceState.putLong("currentSiteId", currentSite != null && currentSite.getId() != null ? currentSite.getId() : -1);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void save(View v) {
        // The form decides whether its input is valid; only then is the site App holds as current
        // written to the database.
        if (siteForm.saveSite()) {
            App.getCurrentSite().save();
            android.support.util.DischargeUtils.logEvent(this, "site_created");
            startActivity(new Intent(this, SiteDetailsActivity.class));
        }
    }
}
