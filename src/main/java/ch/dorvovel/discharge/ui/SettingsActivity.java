/*
 * Shows SettingsFragment in the shared toolbar-and-container layout; the up arrow finishes the
 * activity, going back to whichever screen started it.
 */
package ch.dorvovel.discharge.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ch.dorvovel.discharge.R;

/**
 * Hosts SettingsFragment below a toolbar whose up button closes the screen.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_fragment);
        // getSupportActionBar on the next line relies on this toolbar being set as the action bar
        // first.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores SettingsFragment itself; replacing it
        // here again would discard the restored instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
