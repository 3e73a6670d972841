/*
 * Shows one of two states. With no current site it shows an empty state whose button adds a site;
 * otherwise it shows a three-tab pager for level, weather and soil wired to the activity's tab
 * bar. Between onStart and onStop it listens on the EventBus, where measurement status events
 * change the button's cloud icon. A button click posts a sticky TargetFragmentEvent naming the
 * selected tab's fragment class, so that tab can handle the send. onDestroyView detaches and hides
 * the shared tabs before unbinding the views.
 */
package ch.dorvovel.discharge.ui.collect;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.event.TargetFragmentEvent;
import ch.dorvovel.discharge.ui.sites.SiteAddActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectFragment extends Fragment {

  @BindView(R.id.fab)
  FloatingActionButton fab;
  @BindView(R.id.no_sites)
  FrameLayout noSitesView;
  @BindView(R.id.pager)
  ViewPager pager;
  private Unbinder unbinder;
  private TabsAdapter pagerAdapter;
  private TabLayout tabs;

  /**
   * Takes a View only so it fits a click-listener method reference.
   */
  private void openSiteAdd(View v) {
    startActivity(new Intent(getContext(), SiteAddActivity.class));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_collect, container, false);
    unbinder = ButterKnife.bind(this, root);
    return root;
  }

  // The activity's tabs are found only once its layout, which holds this fragment, is set.
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    tabs = getActivity().findViewById(R.id.tabs);
    if (App.getCurrentSite() == null) {
      noSitesView.setVisibility(View.VISIBLE);
      fab.setImageResource(R.drawable.ic_add_white_24dp);
      // A view keeps one click listener, so this replaces the upload listener the binding attached
      // and the button opens site creation instead.
      fab.setOnClickListener(this::openSiteAdd);
    } else {
      // Only this branch creates pagerAdapter; with no current site it stays null.
      pagerAdapter = new TabsAdapter(getFragmentManager());
      pager.setAdapter(pagerAdapter);
      tabs.setupWithViewPager(pager);

      // setupWithViewPager made one tab per page title, so this loop runs three times. Each tab
      // gets its icon view, with the selected flag copied so the icon starts in the matching
      // state.
      for (int i = 0; i < tabs.getTabCount(); i++) {
        TabLayout.Tab tab = tabs.getTabAt(i);
        tab.setCustomView(pagerAdapter.getTabView(i));
        tab.getCustomView().setSelected(tab.isSelected());
      }
      tabs.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop(); both must stay matched or events keep arriving after onStop().
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  public void onDestroyView() {
    // The tab layout belongs to the activity and outlives this view, so it is detached from the
    // pager before the pager is unbound.
    tabs.setupWithViewPager(null);
    tabs.setVisibility(View.GONE);
    unbinder.unbind();
    super.onDestroyView();
  }

  @Subscribe
  public void updateMeasurementStatus(MeasurementStatusEvent event) {
    // update fab icon
    Long currentID = App.getCurrentMeasurement().getId();
    // Skips events for other measurements: with a current id of 5, an event for id 7 returns
    // early, while a null current id accepts every event.
    if (currentID != null && !currentID.equals(event.getMeasurementId())) {
      return;
    }
    // Statuses -1, 0, 1 and 2 pick the error, upload, pending and done icons; any other value
    // leaves the icon as it was.
    switch (event.getStatus()) {
      case -1:
        fab.setImageResource(R.drawable.ic_cloud_error_white_24dp);
        break;
      case 0:
        fab.setImageResource(R.drawable.ic_cloud_upload_white_24dp);
        break;
      case 1:
        fab.setImageResource(R.drawable.ic_cloud_pending_white_24dp);
        break;
      case 2:
        fab.setImageResource(R.drawable.ic_cloud_done_white_24dp);
        break;
    }
  }

  @OnClick(R.id.fab)
  public void uploadMeasurement() {
    int position = tabs.getSelectedTabPosition();
    Fragment f = pagerAdapter.getItem(position);
    // Posted sticky so a subscriber that registers later still receives it. Each tab compares the
    // class with its own, and only the matching tab acts.
    EventBus.getDefault().postSticky(new TargetFragmentEvent(f.getClass()));
  }

  /**
   * Three parallel arrays are indexed by page position, so a title, fragment and icon at the same
   * index form one tab, and adding a tab means extending all three. The initializers call
   * getString, so the adapter can only be built while the fragment is attached.
   */
  public final class TabsAdapter extends FragmentPagerAdapter {

    private CollectFragment fragment;
    private String[] titles = {
        getString(R.string.collect_tab_level),
        getString(R.string.collect_tab_weather),
        getString(R.string.collect_tab_soil)
    };
    private Fragment[] fragments = {
        new CollectLevelFragment(),
        new CollectWeatherFragment(),
        new CollectSoilFragment()
    };
    private int[] icons = new int[]{
        R.drawable.ic_discharge_white_36dp,
        R.drawable.ic_weather_white_36dp,
        R.drawable.ic_soil_white_36dp
    };

    TabsAdapter(FragmentManager fm) {
      super(fm);
      fragment = CollectFragment.this;
    }

    @Override
    public Fragment getItem(int position) {
      if (position > titles.length) {
        return null;
      }

      // Returns the prebuilt instance, so repeated calls give the same fragment, and
      // uploadMeasurement reads its class from that.
      return fragments[position];
    }

    @Override
    public int getCount() {
      // The page count follows the titles array, three entries.
      return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      if (position > titles.length) {
        return null;
      }

      return titles[position];
    }

    View getTabView(int position) {
      if (position > titles.length) {
        return null;
      }

      // Inflated without a parent, so the tab layout's layout parameters are not applied at
      // inflation.
      View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.tab_collect, null);
      ImageView tabIcon = v.findViewById(R.id.tab_icon);
      tabIcon.setImageResource(icons[position]);
      return v;
    }

  }
}
