/*
 * Shows CreateOrganizationFragment in the shared toolbar-and-container layout, titled for creating
 * an organization; the up arrow finishes the activity and goes back to whichever screen started
 * it.
 */
package ch.dorvovel.discharge.ui.auth;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ch.dorvovel.discharge.R;

/**
 * Hosts CreateOrganizationFragment below a toolbar whose up button closes the screen.
 */
public class CreateOrganizationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        // getSupportActionBar below relies on this toolbar being set as the action bar first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.action_create_organization);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment; replacing it again would
        // drop its restored state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new CreateOrganizationFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled.
        finish();
        return true;
    }
}
