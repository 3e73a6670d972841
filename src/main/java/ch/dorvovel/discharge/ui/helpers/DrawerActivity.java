/*
 * Base activity that adds a toolbar and navigation drawer to any subclass layout holding a toolbar
 * view, plus a shared options menu and feedback and crash reporting. Calling setContentView finds
 * the toolbar and builds the drawer. Drawer clicks go to onItemClick, and the toolbar's navigation
 * icon acts as back. Between onStart and onStop the activity is on the default EventBus, so a
 * UserEvent rebuilds the drawer while it is visible. The drawer field stays null when the layout
 * has no toolbar, which onBackPressed allows for.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.UserEvent;
import ch.dorvovel.discharge.ui.AboutDialog;
import ch.dorvovel.discharge.ui.SettingsActivity;
import ch.dorvovel.discharge.util.LogcatReport;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.utils.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Abstract activity that sets up the toolbar and navigation drawer for a given layout
 */
public abstract class DrawerActivity extends AppCompatActivity implements Drawer.OnDrawerItemClickListener {

    private Toolbar toolbar;
    private Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hockeyapp setup
        FeedbackManager.register(this);
        FeedbackManager.setActivityForScreenshot(this);
        // Crashes are reported to the URL from resources under the app identifier, with a
        // LogcatReport as the crash listener.
        CrashManager.register(this, getString(R.string.hockeyapp_base_url), Util.getAppIdentifier(this), new LogcatReport());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undone in both onPause and onDestroy; each pair reverses the two FeedbackManager calls
        // made in onCreate.
        FeedbackManager.unregister();
        FeedbackManager.unsetCurrentActivityForScreenshot(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FeedbackManager.unregister();
        FeedbackManager.unsetCurrentActivityForScreenshot(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();
        // Home is the up arrow, which here acts as back and closes an open drawer first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_help) {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(getString(R.string.discharge_help_page))));
            return true;
        } else if (id == R.id.action_feedback) {
            // An empty array opens the feedback screen with no attachments.
            FeedbackManager.showFeedbackActivity(this, new Uri[0]);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setContentView(final int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar can only be found after the layout is inflated, so a subclass must set its
        // layout through this method for a drawer to exist.
        toolbar = findViewById(R.id.toolbar);
        setupDrawer();
    }

    private void setupDrawer() {
        if (toolbar == null) {
            // Without a toolbar no drawer is built, and drawer keeps its previous value, which is
            // null if none was ever built.
            return;
        }

        // config navigation drawer icons
        OrganizationDrawer organizationDrawer = new OrganizationDrawer(this);

        // configure action bar
        setSupportActionBar(toolbar);

        drawer = organizationDrawer.setupDrawer(toolbar);
        drawer.setOnDrawerItemClickListener(this);
        // With the hamburger indicator off, the up arrow shows and its clicks go to
        // onNavigationClick instead of opening the drawer.
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        drawer.setOnDrawerNavigationListener(this::onNavigationClick);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private boolean onNavigationClick(final View view) {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onItemClick(final View view, final int position, IDrawerItem drawerItem) {
        // Identifiers 1 and 2 start activities by action name, and 4 to 7 open settings, help,
        // feedback and about. Any other value only closes the drawer.
        final int id = (int) drawerItem.getIdentifier();

        hasDrawer();
        drawer.closeDrawer();

        Intent intent = null;
        switch (id) {
            case 1:
                intent = new Intent("ch.dorvovel.discharge.SITES");
                // NEW_TASK with CLEAR_TOP removes activities above an existing instance of the
                // target instead of stacking a new one on top of them.
                intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 2:
                intent = new Intent("ch.dorvovel.discharge.MEASUREMENTS");
                intent = intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case 4:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case 5: // discharge help
                intent = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.discharge_help_page)));
                break;
            case 6: // feedback
                // Feedback and about open their own screens without an intent, so they return
                // here.
                FeedbackManager.showFeedbackActivity(this, new Uri[0]);
                return true;
            case 7: // credits and about
                AboutDialog ad = new AboutDialog();
                ad.show(getSupportFragmentManager(), "AboutDialog");
                return true;
        }

        // intent is still null only for identifiers that matched no case.
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    protected boolean hasDrawer() {
        return false;
    }

    /**
     * Allow back button to close open drawer
     */
    @Override
    public void onBackPressed() {
        // drawer is null when no toolbar was found, so back falls through to the default
        // behaviour.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Being sticky, a UserEvent posted before this activity registered is delivered when onStart
     * registers it; each delivery rebuilds the drawer.
     */
    @Subscribe(sticky = true)
    public void onUserAccountChanged(UserEvent event) {
        setupDrawer();
        EventBus.getDefault().removeStickyEvent(this);
    }
}
