/*
 * Hosts the site form fragment so the current site can be edited, but only for an organization
 * whose permissions allow managing sites; otherwise it posts a sticky emergency sign-out event and
 * builds no screen. save asks the fragment to write the form and, only when that succeeds,
 * persists the current site and closes the screen.
 */
package ch.dorvovel.discharge.ui.sites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;

import org.greenrobot.eventbus.EventBus;

public class SiteEditActivity extends AppCompatActivity {

  private SiteFragment siteFormFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (!App.getCurrentOrganization().getPermissions().canManageSites()) {
      // this situation should never happen
      EventBus.getDefault().postSticky(new EmergencySignOutEvent());
      return;
    }

    setContentView(R.layout.activity_site_edit);
    // The toolbar becomes the action bar first, so getSupportActionBar below returns it.
    setSupportActionBar(findViewById(R.id.toolbar));

    // create new fragment
    siteFormFragment = SiteFragment.newInstance(true);

    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragment_container, siteFormFragment)
        .commit();

    getSupportActionBar().setHomeButtonEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  public void save(View v) {
    // When the fragment reports the form could not be saved, nothing is persisted and the screen
    // stays open.
    if (siteFormFragment.saveSite()) {
      App.getCurrentSite().save();
      finish();
    }
  }

  public void cancel(View v) {
    this.onBackPressed();
  }
}
