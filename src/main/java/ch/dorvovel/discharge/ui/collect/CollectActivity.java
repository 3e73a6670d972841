/*
 * Hosts the collect screen inside a drawer activity. onCreate inflates the layout, binds the
 * toolbar and titles it with the current site's name, and Back opens the sites screen instead of
 * finishing this one.
 */
package ch.dorvovel.discharge.ui.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;

public class CollectActivity extends DrawerActivity {

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @Override
  public void onBackPressed() {
    // Back leaves through an implicit intent action instead of super.onBackPressed. CLEAR_TOP
    // brings an existing instance of that activity forward and finishes the activities above it.
    Intent myIntent = new Intent("ch.dorvovel.discharge.SITES");
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(myIntent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_collect);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    // Requires App.getCurrentSite() to be non-null by the time this activity is created.
    getSupportActionBar().setTitle(App.getCurrentSite().getName());
  }
}
