package ch.dorvovel.discharge.ui.sites;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.OrganizationSelected;
import ch.dorvovel.discharge.event.SitesSyncCompleted;
import ch.dorvovel.discharge.event.SitesSyncFailed;
import ch.dorvovel.discharge.jobs.SitesSyncJob;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.collect.CollectActivity;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.birbit.android.jobqueue.TagConstraint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Display a list of observation places (Site) in a recycler view.
 */
public class SitesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
    SearchView.OnQueryTextListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
    FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSwipeListener {

  /**
   * Static, so it outlives fragment instances. It starts true and is cleared only by the sync
   * success or failure handlers, so the automatic refresh keeps firing until one sync has
   * finished.
   */
  public static boolean needsSync = true;
  private Unbinder unbinder;

  @BindView(R.id.layout_main)
  ViewGroup layoutMain;
  @BindView(R.id.swipe_refresh)
  SwipeRefreshLayout swipeRefresh;
  @BindView(R.id.fab)
  FloatingActionButton fab;
  @BindView(R.id.no_sites)
  FrameLayout noSitesView;
  @BindView(R.id.sites_recycler_view)
  RecyclerView recyclerView;

  private Animation fabHideAnimation;
  private Animation fabShowAnimation;

  /**
   * Manages the adapter and the items of the sites list.
   */
  private SitesListManager adapterManager;

  /**
   * Whether the items should be sorted by distance to the observer location.
   */
  private boolean sortByDistance = false;

  /**
   * Last observer location, if it has been checked. Might be null.
   */
  private Location lastLocation;

  /**
   * Client to access location-based services.
   */
  private GoogleApiClient googleApiClient;
  private SitesFragment.FabScrollListener scrollListener;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sites, container, false);
    unbinder = ButterKnife.bind(this, view);

    // fixed size because we have items with same sizes
    recyclerView.setHasFixedSize(true);

    // load animations for fab visibility
    fabHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_hide_to_bottom);
    fabShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_show_from_bottom);

    // Set the adapter of the list manager to the recycler view
    final FlexibleAdapter<SitesHeaderItem> adapter = adapterManager.getAdapter();

    // Layout manager
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Set the adapter on the recycler
    recyclerView.setAdapter(adapter);

    // Set item animation
    recyclerView.setItemAnimator(new DefaultItemAnimator());

    // Border of item
    recyclerView.addItemDecoration(new FlexibleItemDecoration(getContext())
        .withDefaultDivider().withDrawOver(true));

    // Configure Adapter
    adapter
        .expandItemsAtStartUp()
        .setSwipeEnabled(true)
        .setAutoCollapseOnExpand(false)
        .setAutoScrollOnExpand(true)
        .setAnimateToLimit(Integer.MAX_VALUE)
        .setNotifyMoveOfFilteredItems(true)
        .setNotifyChangeOfUnfilteredItems(true)
        .setPermanentDelete(false);

    // Swipe refresh
    swipeRefresh
        .setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
    // Swipe refresh handling
    swipeRefresh.setOnRefreshListener(this);

    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true); // Activate Fragment's menu options

    // Built once per fragment instance. Connecting waits until sorting by distance is wanted.
    if (googleApiClient == null) {
      googleApiClient = new GoogleApiClient.Builder(getContext())
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .addApi(LocationServices.API)
          .build();
    }

    adapterManager = new SitesListManager(this);
    // The saved preference is applied at once. When it is true, the registration block below
    // reconnects, and that first resets the preference to false until a location connection
    // succeeds.
    sortByDistance = App.getSettings().getBoolean("sortByDistance", false);
    adapterManager.setSortByDistance(sortByDistance);
    scrollListener = new FabScrollListener();
  }


  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_sites, menu);

    // only show the "sort by distance" option if the device actually has location hardware
    menu.findItem(R.id.action_sort_by_distance)
        .setVisible(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION));

    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
    searchView.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
    searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH |
        EditorInfo.IME_FLAG_NO_FULLSCREEN);
    searchView.setQueryHint(getString(R.string.sites_search_hint));
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    searchView.setOnQueryTextListener(this);
  }

  @Override
  public void onItemSwipe(int position, int direction) {

    // action depends on which side the user swiped
    final IFlexible abstractItem = adapterManager.getAdapter().getItem(position);

    // Only site rows react to a swipe. The item is looked up at swipe time because positions shift
    // with sorting and filtering.
    if (abstractItem instanceof SiteItem) {
      // The position of the selected item changes dynamically according to the defined arrangement
      Site site = ((SiteItem) abstractItem).getSite();


      // Without measurement permission the row stays swiped, showing the forbidden rear view, and
      // is rebound after 3000 ms to bring it back.
      if (site.getPermissions().canCreateMeasurements()) {
        // The site reaches the next activity only through App's current site; neither intent
        // carries extras.
        App.setCurrentSite(site);
        Intent intent;
        // Any direction other than 8, including left, opens CollectActivity.
        if (direction == ItemTouchHelper.RIGHT) {
          // swiped to the right
          intent = new Intent(getContext(), MeasureActivity.class);
        } else {
          intent = new Intent(getContext(), CollectActivity.class);
        }
        startActivity(intent);
      } else {
        // Restore the swiped item after a while
        layoutMain.postDelayed(() -> notifyItemChangedAt(position), 3000L);
      }
    }
  }

  private void notifyItemChangedAt(final int position) {
    adapterManager.getAdapter().notifyItemChanged(position);
  }

  /**
   * Filtering runs on every keystroke. Pull-to-refresh is disabled while the adapter holds search
   * text and enabled again once that text is empty.
   */
  @Override
  public boolean onQueryTextChange(String query) {
    // Filter SitesListManager items
    adapterManager.filter(query);
    // Disable swipe refresh if a search is active
    swipeRefresh.setEnabled(!adapterManager.getAdapter().hasSearchText());
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Hide the keyboard
    InputMethodManager
        imm = (InputMethodManager) getActivity().getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(layoutMain.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    // Do the same as onQueryTextChange
    return onQueryTextChange(query);
  }


  // Organization selected
  @Subscribe(sticky = true)
  public void organizationChanged(OrganizationSelected event) {
    // Removing the sticky event means it is handled once, so a later register does not replay the
    // same organization change.
    EventBus.getDefault().removeStickyEvent(event);
    // Clearing first keeps sites of the previously selected organization from staying in the list.
    adapterManager.clear();
    adapterManager.populate();
    noSitesView
        .setVisibility(App.getCurrentOrganization().getSitesCount() > 0 ? View.GONE : View.VISIBLE);

  }

  // SITES SYNC

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void syncSitesFailed(SitesSyncFailed event) {
    // needsSync is cleared on failure too, which stops the automatic retry; pull-to-refresh still
    // works.
    needsSync = false;
    EventBus.getDefault().removeStickyEvent(event);
    Notifier.showInfo(layoutMain, getString(R.string.msg_sites_sync_failed));
    swipeRefresh.setRefreshing(false);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void syncSitesSucceeded(SitesSyncCompleted event) {
    needsSync = false;

    EventBus.getDefault().removeStickyEvent(event);

    // The result is consumed even without a view, because needsSync and the sticky event are
    // cleared before this check.
    if (getView() == null) {
      return;
    }

    adapterManager.populate();
    adapterManager.getAdapter().showAllHeaders();
    noSitesView
        .setVisibility(App.getCurrentOrganization().getSitesCount() > 0 ? View.GONE : View.VISIBLE);

    swipeRefresh.setRefreshing(false);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Registering delivers pending sticky sync and organization events at once, so results posted
    // while unregistered are handled now.
    EventBus.getDefault().register(this);

    // only allow site addition if the user may manage sites
    if (App.getCurrentOrganization().getPermissions().canManageSites()) {
      // display add button
      fab.setVisibility(View.VISIBLE);

      // listen to scrolls to show/hide fab button
      recyclerView.addOnScrollListener(scrollListener);
    } else {
      // hide add button
      fab.setVisibility(View.GONE);
    }

    // A saved distance preference reconnects only when the client is idle, so a pending connection
    // is not restarted.
    if (sortByDistance && !googleApiClient.isConnecting() && !googleApiClient
        .isConnected()) {
      enableSortByDistance();
    }
  }

  @OnClick(R.id.fab)
  public void addSite() {
    // start activity for adding a site
    Intent editIntent = new Intent(getContext(), SiteAddActivity.class);
    // Coordinates are passed only when a location is known; otherwise the extras are absent.
    if (lastLocation != null) {
      editIntent.putExtra("latitude", lastLocation.getLatitude());
      editIntent.putExtra("longitude", lastLocation.getLongitude());
    }
    startActivity(editIntent);
  }

  @Override
  public final void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);

    // Removing is harmless when the listener was never added, as happens when the user cannot
    // manage sites.
    recyclerView.removeOnScrollListener(scrollListener);

    // Location updates are removed before disconnecting because removal needs a connected client.
    if (googleApiClient.isConnected()) {
      LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
      googleApiClient.disconnect();
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    if (!layoutMain.hasWindowFocus() || isRemoving()) {
      // we are switching to another activity, abandon any sync in progress and wait for it to resume
      App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ALL, "SyncSitesJob");
    }
  }

  @Override
  public final void onStart() {
    super.onStart();
    adapterManager.populate();

    noSitesView
        .setVisibility(App.getCurrentOrganization().getSitesCount() > 0 ? View.GONE : View.VISIBLE);

    // sync sites on app launch
    if (needsSync) {
      // The automatic sync runs while needsSync is set; otherwise any refresh indicator still
      // spinning is stopped.
      onRefresh();
    } else {
      swipeRefresh.setRefreshing(false);
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_sort_by_distance:
        // Acts when no location is known yet or distance sorting is off. When both are in place
        // the item falls through and returns false.
        if (lastLocation == null || !sortByDistance) {
          // A client that is connecting or connected is not reconnected; only a missing location
          // is reported.
          if (googleApiClient.isConnecting() || googleApiClient.isConnected()) {
            // Location client is connected
            if (lastLocation == null) {
              // location could not be retrieved, display a message
              Notifier
                  .showInfo(layoutMain, R.string.msg_location_unknown_long);
            }
          } else {
            // Location client was not previously connected, attempt connection.
            enableSortByDistance();
          }
          return true;
        }
        // else location already being used
        break;

      case R.id.action_sort_by_name:
        // It will be sorted by name (default method)
        if (sortByDistance) {
          // Save state
          sortByDistance = false;
          adapterManager.setSortByDistance(false);
          App.getSettings().edit()
              .putBoolean("sortByDistance", sortByDistance)
              .apply();
          adapterManager.populate();
          // The location client is only needed for distance sorting, so it is dropped here.
          // Choosing name sort when already sorted by name returns false.
          if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
          }
          return true;
        }
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * Try connecting to Google Location services.
   */
  private void enableSortByDistance() {

    // The preference is reset first and set to true only in onConnected. A missing location
    // feature, a refused permission or a failed connection therefore leaves it false.
    sortByDistance = false;
    adapterManager.setSortByDistance(false);
    App.getSettings().edit()
        .putBoolean("sortByDistance", sortByDistance)
        .apply();

    // first, verify that we have the hardware capability
    if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
      return;
    }

    // then, ask for the permission at runtime
    if (ActivityCompat
        .checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
      // check whether the app should explain why it needs the permission
      if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
        // The rationale snackbar requests the permission only when the user taps OK. Both paths
        // use request code 1.
        Notifier.InfoSnackbar.makeInfo(
            layoutMain, R.string.msg_location_permission_rationale)
            .setAction(android.R.string.ok, this::requestLocationPermission).show();
      } else {
        // not necessary, ask for the permission.
        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
      }

      // the client is connected once the permission result arrives
      return;

    }

    // location permission was already granted
    googleApiClient.connect();
  }

  private void requestLocationPermission(View view) {
    // Request code 1 must match the code checked when grant results arrive.
    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // if the permission was granted, connect to the client !
    if (requestCode == 1 && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      // Connects only on an actual grant for request code 1. A denial or an empty result leaves
      // name sorting in place.
      googleApiClient.connect();
    }
  }

  @Override
  public final void onConnected(Bundle bundle) {
    // Connection callbacks can arrive after the fragment is detached; without a context nothing is
    // done.
    if (getContext() == null) {
      return;
    }
    // The permission may have been revoked between the request and the connection. The client is
    // then dropped and the preference stays false.
    if (ActivityCompat
        .checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
      // if the permission to use the location service wasn't granted in the meantime, disable it
      googleApiClient.disconnect();

      return;
    }

    // at this point, we know we have the required permission: enable sort by distance
    sortByDistance = true;
    adapterManager.setSortByDistance(true);
    App.getSettings().edit()
        .putBoolean("sortByDistance", sortByDistance)
        .apply();

    // start from the last known location, then listen to location changes

    if (ActivityCompat
        .checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION")
        == PackageManager.PERMISSION_GRANTED) {
      // This local shadows the field; onLocationChanged assigns the field. The last known location
      // can be null and is passed on unchanged.
      Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
      onLocationChanged(lastLocation);

      LocationRequest request = new LocationRequest();
      request.setInterval(30000L);
      request.setFastestInterval(15000L);
      request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

      LocationServices.FusedLocationApi
          .requestLocationUpdates(googleApiClient, request, this);
    }
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    LocationServices.FusedLocationApi
        .removeLocationUpdates(googleApiClient, this);
  }

  @Override
  public final void onConnectionFailed(ConnectionResult connectionResult) {
    // cannot connect to the client
    if (getView() != null) {
      // The view may already be gone when this callback arrives.
      Notifier.showInfo(getView(), R.string.msg_location_no_google_play_services);
    }
  }

  @Override
  public final void onLocationChanged(Location location) {
    // we just received the current GPS position
    lastLocation = location;
    // Every location update repopulates the list so the distance order follows the observer.
    adapterManager.setLocation(location);
    // refresh display to show new sorting
    adapterManager.populate();
  }

  @Override
  public final void onRefresh() {
    // The tag "SyncSitesJob" must match the other cancel call in this class. Cancelling before
    // queueing lets the new job replace any pending one.
    if (NetworkUtil.isSyncAllowed(getContext())) {
      // start refresh indicator
      swipeRefresh.setRefreshing(true);

      // cancel all current job and post a new one
      App.getNetworkJobManager().cancelJobsInBackground(null, TagConstraint.ALL,
          "SyncSitesJob");
      App.getNetworkJobManager().addJobInBackground(new SitesSyncJob());
    } else {
      // no network, stop refresh
      swipeRefresh.setRefreshing(false);
      // needsSync is left set here, so the automatic sync will be attempted again.
      Notifier.showInfo(layoutMain, getString(R.string.msg_sites_sync_no_connection));
    }
  }

  @Override
  public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
  }

  @Override
  public boolean onItemClick(int position) {

    // Position might be changed after an automatically scrolling
    FlexibleAdapter adapter = adapterManager.getAdapter();
    IFlexible item = adapter.getItem(position);

    // Header rows return false.
    if (item instanceof SiteItem) {

      Site site = ((SiteItem) item).getSite();

      App.setCurrentSite(site);
      Intent intent = new Intent(getContext(), SiteDetailsActivity.class);
      startActivity(intent);

      return true;

    }
    return false;
  }

  /**
   * Hides the fab on a positive dy and shows it again on a negative dy.
   */
  final class FabScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Hide/show fab button according to the last scroll.
     */
    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      // only react if the scroll is noticeable
      if (Math.abs(dy) > 4) {
        // Moves of 4 pixels or less are ignored so small jitters do not toggle the button.
        if (dy > 0) {
          // the last move was upwards (or the items have been added to the list)
          if (fab.isShown()) {
            // the button is visible, hide it
            fabShowAnimation.cancel();
            // The opposite animation is cancelled first. Visibility is set right after starting so
            // isShown() reflects the new state and later scroll events do not restart the
            // animation.
            fab.startAnimation(fabHideAnimation);

            fab.setVisibility(View.INVISIBLE);
          }
        } else {
          // the last move was downwards
          if (!fab.isShown()) {
            // the button is hidden, show it
            fabHideAnimation.cancel();
            fab.startAnimation(fabShowAnimation);

            fab.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }
}
