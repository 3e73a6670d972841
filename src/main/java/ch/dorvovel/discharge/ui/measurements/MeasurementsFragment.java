/*
 * Lists discharge measurements grouped under month headers, newest first, drawn either from the
 * local database or from paged server responses. The options menu picks the site and toggles cloud
 * mode. These flags, read from settings in onCreate, decide whether loadLocalMeasurements fills
 * the list at once or the adapter's endless scroll calls onLoadMore. onLoadMore pages through the
 * server with MeasurementsCallback and nextPageUrl. Both paths add rows through addMeasurement,
 * which finds or creates the month header and inserts in comparator order. Selection, swipe
 * deletion with undo and video removal go through UndoHelper or a snackbar, and an event bus
 * subscription redraws rows when a measurement's status changes.
 */
package ch.dorvovel.discharge.ui.measurements;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.GetMeasurementsResponse;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.helpers.ProgressItem;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.reactiveandroid.query.Select;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.Payload;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.helpers.UndoHelper;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter, swipe refresh layout, action mode helper and undo helpers are all handed this
 * fragment, so their callbacks land in the methods below.
 */
public class MeasurementsFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemLongClickListener,
        ActionMode.Callback,
        FlexibleAdapter.OnUpdateListener,
        UndoHelper.OnActionListener,
        FlexibleAdapter.OnItemSwipeListener
{
    @BindView(R.id.layout_main)
    ViewGroup layoutMain;
    @BindView(R.id.no_data)
    FrameLayout noDataView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set only once onCreateOptionsMenu gets past its toolbar check; until then it is null.
     */
    MenuItem cloudMenuItem;
    private Spinner sitesSpinner;
    private ArrayAdapter sitesAdapter;
    FlexibleAdapter<IFlexible> adapter;
    private ActionModeHelper actionModeHelper;
    private ProgressItem progressItem;
    /**
     * Link to the next server page from the last successful response. Null both before the first
     * fetch and after the last page; onLoadMore tells the two apart by lastPosition.
     */
    private String nextPageUrl;
    private Unbinder unbinder;

    /**
     * When true and a single site is shown, rows come from the server through onLoadMore instead
     * of the local query.
     */
    boolean showCloudMeasurements;
    /**
     * Blocks cloud loading and drops the site filter from the local query.
     */
    boolean showAllSites;
    /**
     * Video files queued by left swipes; undoVideoDelete empties it.
     */
    Stack<File> videoFilesToDelete = new Stack<>();
    /**
     * Backing list of sitesAdapter; after onCreateOptionsMenu, index 0 holds the all-sites
     * placeholder with id 0.
     */
    List<Site> sites = new ArrayList<>();

    /**
     * Inserts one measurement under the header for its month, creating that section if needed, so
     * both local and server loading share the same grouping.
     */
    private void addMeasurement(DischargeMeasurement measurement)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(measurement.getDate());
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        // Clearing before set zeroes the time fields, so the header date is midnight on the 1st. A
        // measurement from the 17th at 14:30 gives a header for the 1st at 00:00, which every
        // measurement of that month shares.
        calendar.clear();
        calendar.set(currYear, currMonth, 1);

        MeasurementsHeaderItem header = new MeasurementsHeaderItem(calendar.getTime());
        // When an equal header already exists, its stored instance is reused so the item joins the
        // section already in the adapter instead of a detached copy.
        int iHeader = adapter.getHeaderItems().indexOf(header);
        if(iHeader < 0)
            adapter.addSection(header, dateComparator);
        else
            header = (MeasurementsHeaderItem) adapter.getHeaderItems().get(iHeader);

        MeasurementItem item = new MeasurementItem(measurement, header);
        // The header must hold the item first, or getSubItemPosition below could not locate it.
        header.addSubItem(item);

        // The header's global position plus the item's position inside it place the row. The
        // ADD_SUB_ITEM payload lets the header row rebind.
        adapter.addSubItem(
                adapter.getGlobalPositionOf(header),
                header.getSubItemPosition(item),
                item, true, Payload.ADD_SUB_ITEM
        );
    }

    /**
     * Undoes a left swipe: dropping every queued file cancels the pending video deletions, and the
     * full redraw restores the swiped rows.
     */
    private void undoVideoDelete(View view)
    {
        videoFilesToDelete.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_measurements, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, rootView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // Adapter
        adapter = new FlexibleAdapter<>(null, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new FlexibleItemDecoration(getContext())
                        .withOffset(1));

        // Endless loading progress item
        progressItem = new ProgressItem();

        // Adapter configuration
        adapter.expandItemsAtStartUp()
                .setSwipeEnabled(true)
                .setAutoCollapseOnExpand(false)
                .expandItemsAtStartUp()
                .setAutoScrollOnExpand(true)
                .setNotifyMoveOfFilteredItems(true)
                .setNotifyChangeOfUnfilteredItems(true)
                .setPermanentDelete(false)
                .setDisplayHeadersAtStartUp(true)
                .setStickyHeaders(true)
                .setStickyHeaderElevation(2)
                .setEndlessScrollListener(this, progressItem);

        // Uses this fragment as the ActionMode.Callback, so onCreateActionMode,
        // onActionItemClicked and onDestroyActionMode below drive the selection bar.
        actionModeHelper = new SelectionActionModeHelper(
                this,
                adapter,
                R.menu.menu_measurements_selection, this
        );
        // Swiping is disabled while selecting, so a swipe delete cannot overlap a selection
        // delete; clicks select several rows.
        actionModeHelper.disableSwipeOnActionMode(true).withDefaultMode(FlexibleAdapter.MODE_MULTI);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCloudMeasurements = App.getSettings().getBoolean("showCloudMeasurements", false);
        // With no current site the list always starts in all-sites mode, whatever the saved
        // setting says.
        showAllSites = App.getCurrentSite() == null || App.getSettings().getBoolean("showAllSites", false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {

        // Returns before inflating when the activity has no toolbar, so sitesSpinner and
        // cloudMenuItem stay null.
        View rootView = getActivity().findViewById(R.id.toolbar);
        if(rootView == null) return;

        inflater.inflate(R.menu.menu_measurements, menu);

        MenuItem sitesItem = menu.findItem(R.id.sites_menu);

        sitesItem.setActionView(R.layout.spinner_sites);
        sitesSpinner = sitesItem.getActionView().findViewById(R.id.sites_spinner);

        // The margins are given in dp and converted to pixels. The spinner width is the toolbar
        // width minus both margins; with a 1080 px toolbar at density 3 this gives 1080 - 216 -
        // 264 = 600 px.
        int leftMargin = (int) android.support.util.DischargeUtils.dpToPx(getContext(), 72.0F);
        int rightMargin = (int) android.support.util.DischargeUtils.dpToPx(getContext(), 88.0F);

        android.view.ViewGroup.LayoutParams params = sitesSpinner.getLayoutParams();

        params.width=rootView.getWidth() - leftMargin - rightMargin;
        sitesSpinner.setLayoutParams(params);

        // The action bar's themed context makes the spinner rows match the toolbar. The adapter is
        // backed by sites, so refilling that list below shows up after notifyDataSetChanged.
        sitesAdapter = new ArrayAdapter<>(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext(), R.layout.spinner_item_site, R.id.text1, sites);

        // Set before the spinner's listener, which may fire at once and reads it.
        cloudMenuItem = menu.findItem(R.id.action_show_cloud_measurements);
        sitesSpinner.setAdapter(sitesAdapter);
        sitesSpinner.setOnItemSelectedListener (new SiteSelectionListener(this));

        // Refilled each time the menu is created, with the all-sites placeholder first, so
        // position 0 means all sites.
        sites.clear();
        sites.add(new Site(0L, new Long[]{0L}, getString(R.string.measurements_all_sites), 0.0, 0.0, 0));
        sites.addAll(App.getCurrentOrganization().getSites());
        sitesAdapter.notifyDataSetChanged();

        Site currSite = App.getCurrentSite();
        if(showAllSites || currSite == null) {
            sitesSpinner.setSelection(0);
        } else {
            int currSitePos = sites.indexOf(currSite);
            // A current site missing from the list is replaced by sites.get(0), the placeholder,
            // which selects position 0. The list is never empty here because the placeholder was
            // just added.
            currSite = (currSitePos>=0 || sites.size()<=0) ? currSite : sites.get(0);
            if(currSite == null)
                sitesSpinner.setSelection(0);
            else
                sitesSpinner.setSelection(sites.indexOf(currSite));
        }

        // Swipe refresh, the checked state and the icon alpha (255 opaque, 138 dimmed) all mirror
        // the cloud flag; the toggle below keeps them in the same sync.
        swipeRefresh.setEnabled(showCloudMeasurements);
        cloudMenuItem.setChecked(showCloudMeasurements);
        cloudMenuItem.getIcon().setAlpha(showCloudMeasurements ? 255 : 138);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_show_cloud_measurements:
                // Cloud paging needs a single site's remote id, so the toggle is refused while all
                // sites are shown.
                if(showAllSites)
                {
                    Notifier.showInfo(getView(), "You must select a site to view it's cloud measurements.");
                    return true;
                }

                showCloudMeasurements = !showCloudMeasurements;
                App.getSettings().edit().putBoolean("showCloudMeasurements", showCloudMeasurements).apply();
                // Reload data
                resetList();
                // Local mode fills the list immediately. Cloud mode asks the adapter to load more
                // on the empty list, which reaches onLoadMore with lastPosition 0 and requests
                // page 1.
                if(!showCloudMeasurements)
                    loadLocalMeasurements();
                else
                    this.adapter.setLoadingMoreAtStartUp(true);

                item.setChecked(showCloudMeasurements);
                item.getIcon().setAlpha(showCloudMeasurements ? 255 : 138);
                swipeRefresh.setEnabled(showCloudMeasurements);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Clearing nextPageUrl along with the rows makes the next onLoadMore on the empty list start
     * again from page 1.
     */
    public void resetList()
    {
        adapter.clear();
        nextPageUrl = null;
    }

    /**
     * Received only between onStart and onStop, and delivered on the main thread because it
     * touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeStatus(MeasurementStatusEvent event)
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A refresh clears the list and restarts cloud paging from page 1; without a permitted
        // connection it only stops the spinner and shows a message.
        if(NetworkUtil.isSyncAllowed(getContext()))
        {
            swipeRefresh.setRefreshing(true);
            resetList();
            this.adapter.setLoadingMoreAtStartUp(true);
        } else {
            swipeRefresh.setRefreshing(false);
            Notifier.showInfo(layoutMain, getString(R.string.msg_sites_sync_no_connection));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super so the bound view fields become null; onUpdateEmptyView checks for
        // that.
        unbinder.unbind();
    }

    /**
     * The end of paging is detected through nextPageUrl in onLoadMore instead.
     */
    @Override
    public void noMoreLoad(int newItemsSize) {
        // No need now, we check this in onLoadMore()
    }

    /**
     * Action code 0 is the only one started here, by both the delete menu and a right swipe.
     */
    @Override
    public void onActionCanceled(final int action, final List<Integer> positions) {
        if(action == 0)
        {
            adapter.restoreDeletedItems();
            // Only the menu delete turns on restore-with-selection, so a swipe undo restores the
            // row without reselecting it.
            if(adapter.isRestoreWithSelection())
                actionModeHelper.restoreSelection((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onActionConfirmed(int action, int event) {

        // Files and database records are deleted only here, once the undo window has closed
        // without an undo.
        if(action == 0)
        {
            // For the deleted items
            for(IFlexible item : adapter.getDeletedItems()) {
                if(item instanceof MeasurementItem) {
                    MeasurementItem measurementItem = (MeasurementItem) item;
                    DischargeMeasurement measurement = measurementItem.getMeasurement();
                    measurement.deleteFiles();
                    measurement.delete();

                    // The item's header row is redrawn after its measurement is gone.
                    adapter.notifyItemChanged(adapter.getGlobalPositionOf(measurementItem.getHeader()));
                }
            }

            // The selection bar closes when nothing is left selected; otherwise its title shows
            // the remaining count.
            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.destroyActionModeIfCan();
            } else {
                actionModeHelper.updateContextTitle(adapter.getSelectedItemCount());
            }
        }
    }

    /**
     * Orders rows newest first, with each header before the items of its month. Headers compare by
     * month, items by month and then by truncated date, and mixed pairs by month with ties broken
     * so the header wins. The result is negated for descending order.
     */
    final class ItemDateComparator implements Comparator
    {
        private MeasurementsFragment fragment;

        ItemDateComparator() {
            this.fragment = MeasurementsFragment.this;
        }

        @Override
        public final int compare(Object obj1, Object obj2) {
            IFlexible si1 = (IFlexible) obj1;
            IFlexible si2 = (IFlexible) obj2;

            int compareFactor;

            if(si1 instanceof MeasurementsHeaderItem && si2 instanceof MeasurementsHeaderItem) {
                // if both are headers
                Date t1 = ((MeasurementsHeaderItem)si1).getDate();
                Date t2 = ((MeasurementsHeaderItem)si2).getDate();
                compareFactor = t1.compareTo(t2);
            } else if(si1 instanceof MeasurementItem && si2 instanceof MeasurementItem) {
                // if both are measurement items
                Date t1 = ((MeasurementsHeaderItem) ((MeasurementItem) si1).getHeader()).getDate();
                Date t2 = ((MeasurementsHeaderItem) ((MeasurementItem) si2).getHeader()).getDate();
                compareFactor = t1.compareTo(t2);

                // Items of the same month fall back to their own truncated dates.
                if(compareFactor == 0)
                {
                    t1 = ((MeasurementItem)si1).getTruncatedDate();
                    t2 = ((MeasurementItem)si2).getTruncatedDate();
                    compareFactor = t1.compareTo(t2);
                }
            } else if(si1 instanceof MeasurementItem && si2 instanceof MeasurementsHeaderItem) {
                // item against a header: an item of the same month comes after its header
                Date t1 = ((MeasurementsHeaderItem) ((MeasurementItem) si1).getHeader()).getDate();
                Date t2 = ((MeasurementsHeaderItem) si2).getDate();
                compareFactor = t1.compareTo(t2);

                // An item against its own month's header gives -1 here, which the final negation
                // turns into +1, so the item sorts after the header.
                if(compareFactor==0) compareFactor--;
            } else if(si1 instanceof MeasurementsHeaderItem && si2 instanceof MeasurementItem) {
                // other way
                Date t1 = ((MeasurementsHeaderItem)si1).getDate();
                Date t2 = ((MeasurementsHeaderItem) ((MeasurementItem) si2).getHeader()).getDate();
                compareFactor = t1.compareTo(t2);
                if(compareFactor==0) compareFactor++;
            } else {
                // Anything else, such as the progress row, compares as equal.
                compareFactor = 0;
            }

            return -compareFactor;
        }
    }

    /**
     * Passed to addSection so new month headers are placed in this order.
     */
    private final ItemDateComparator dateComparator = new ItemDateComparator();


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // With nothing selected the click is consumed and no undo is started.
                if (adapter.getSelectedItemCount() == 0)
                    return true;

                String undoMsg = getString(
                        R.string.num_deleted,
                        adapter.getSelectedItemCount()
                );
                // Lets onActionCanceled put the selection back if the user taps undo.
                adapter.setRestoreSelectionOnUndo(true);
                // The rows leave the list at once. After 5000 ms without undo, onActionConfirmed
                // deletes them for good; an undo goes to onActionCanceled.
                new UndoHelper(adapter, this)
                        .withAction(0)
                        .start(adapter.getSelectedPositions(), layoutMain, undoMsg, getString(R.string.undo), 5000);
                return true;

            case R.id.action_select_all:
                // Toggles all-or-nothing: with 3 of 5 measurement rows selected it selects all,
                // and with 5 of 5 it clears. Headers are excluded because only the
                // item_measurement layout type is counted.
                if (adapter.getSelectedItemCount() < adapter.getItemCountOfTypes(R.layout.item_measurement)) {
                    adapter.selectAll();
                } else {
                    adapter.clearSelection();
                }
                actionModeHelper.updateContextTitle(adapter.getSelectedItemCount());
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, final android.view.Menu menu) {
        // setStatusBarColor exists only from API 21. The accent-dark color marks selection mode,
        // and onDestroyActionMode restores primary-dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(
                    ContextCompat.getColor(getContext(), R.color.colorAccentDark)
            );
        }

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(
                    ContextCompat.getColor(getContext(), R.color.colorPrimaryDark)
            );
        }
    }

    @Override
    public boolean onItemClick(int position) {

        IFlexible iFlexItem = this.adapter.getItem(position);
        if (iFlexItem instanceof MeasurementItem) {

            MeasurementItem item = (MeasurementItem) iFlexItem;

            // Outside selection mode a tap opens the detail screen. The current site and
            // measurement are stored in App before the activity starts.
            if (this.adapter.getMode() == FlexibleAdapter.MODE_IDLE || actionModeHelper == null ) {

                DischargeMeasurement measurement = item.getMeasurement();
                App.setCurrentSite(measurement.getSite());
                App.setCurrentMeasurement(measurement);
                startActivity(new Intent(this.getContext(), MeasurementActivity.class));
                return true;

            } else {

                // If user have pressed on a cloud only measurement item
                if(item.isCloud()) return true;

                return this.actionModeHelper.onClick(position);
            }
        }
        // Headers and the progress row do not handle taps.
        return false;
    }

    @Override
    public void onItemLongClick(int position) {

        IFlexible iFlexItem = this.adapter.getItem(position);
        if (iFlexItem instanceof MeasurementItem) {

            MeasurementItem item = (MeasurementItem) iFlexItem;
            // A long press on a cloud-only row does not start selection.
            if(item.isCloud()) return;
            this.actionModeHelper.onLongClick((AppCompatActivity) this.getActivity(), position);
        }
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {

        if(!this.showCloudMeasurements || this.showAllSites || this.adapter.hasSearchText() ||
                App.getCurrentSite().getRemoteId()<0)
        {
            this.adapter.onLoadMoreComplete(null);
            return;
        }

        // A null link on an empty list is the first load. On a non-empty list it means the last
        // response had no next page, so loading ends CANCELLED after a 5000 ms delay.
        if(nextPageUrl == null)
        {
            if(lastPosition == 0) {
                progressItem.setState(ProgressItem.ProgressState.NO_MORE);
                adapter.notifyItemChanged(adapter.getGlobalPositionOf(progressItem));

                ApiClient.getInstance().getApiService()
                        .getMeasurements(App.getCurrentSite().getRemoteId(), 1)
                        .enqueue(new MeasurementsCallback());
            } else {
                progressItem.setState(ProgressItem.ProgressState.CANCELLED);
                this.adapter.onLoadMoreComplete(null, 5000L);
            }

            return;
        }

        // Later pages follow the full link returned by the server, not a page number.
        ApiClient.getInstance().getApiService()
                .getNextMeasurements(nextPageUrl)
                .enqueue(new MeasurementsCallback());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        // Returning false tells the action mode the menu was not changed.
        return false;
    }

    @Override
    public void onUpdateEmptyView(int size) {
        // After onDestroyView the binding has nulled this field, and the adapter may still report
        // sizes.
        if(this.noDataView != null)
            this.noDataView.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemSwipe(int position, int direction) {
        // UndoHelper takes a list of positions, so the single swiped row is wrapped.
        List<Integer> positions = new ArrayList<>(1);
        positions.add(position);

        switch (direction)
        {
            case ItemTouchHelper.LEFT:
                DischargeMeasurement measurement = ((MeasurementItem) this.adapter.getItem(position)).getMeasurement();
                // A left swipe only queues the video file behind a snackbar with undo. When no
                // file exists, the row is redrawn so it snaps back. The cast expects the swiped
                // row to be a MeasurementItem.
                if(measurement.getVideoFile().exists()) {
                    videoFilesToDelete.push(measurement.getVideoFile());
                    Snackbar.make(this.layoutMain, R.string.measurements_video_deleted, 5000)
                            .setAction(R.string.undo, (view -> this.undoVideoDelete(view)))
                            .addCallback(new PendingDeleteSnackbarCallback(this))
                            .show();
                } else {
                    this.adapter.notifyItemChanged(position);
                }
                break;

            case ItemTouchHelper.RIGHT:
                // A right swipe removes the whole measurement through the same action-0 undo flow
                // as the menu delete.
                new UndoHelper(adapter, this)
                        .withAction(0)
                        .start(positions, layoutMain, getString(R.string.measurements_deleted),
                                getString(R.string.undo), 5000);
                break;
        }
    }

    /**
     * Handles one server page, adding its measurements to the list, or setting the progress row
     * state after a failure.
     */
    final class MeasurementsCallback implements Callback<GetMeasurementsResponse>
    {
        private MeasurementsFragment fragment;

        private MeasurementsCallback() {
            this.fragment = MeasurementsFragment.this;
        }

        @Override
        public final void onFailure(Call<GetMeasurementsResponse> call, Throwable t)
        {
            // The response can arrive after the fragment was detached; touching views then would
            // fail.
            if(!fragment.isAdded()) return;
            fragment.swipeRefresh.setRefreshing(false);

            // With a permitted connection the progress row is set to LOADING and loading completes
            // after a 5000 ms delay; without one a message is shown and loading ends at once.
            if(NetworkUtil.isSyncAllowed(fragment.getContext())) {
                progressItem.setState(ProgressItem.ProgressState.LOADING);
                adapter.onLoadMoreComplete(null, 5000L);
            } else {
                Notifier.showInfo(fragment.getView(), R.string.msg_measurement_no_network );
                adapter.onLoadMoreComplete(null);
            }
        }

        @Override
        public final void onResponse(Call<GetMeasurementsResponse> call, Response<GetMeasurementsResponse> response)
        {
            if(!fragment.isAdded()) return;
            fragment.swipeRefresh.setRefreshing(false);

            if(response.isSuccessful()) {
                // A null next link marks the last page, which onLoadMore then reports as
                // CANCELLED.
                fragment.nextPageUrl = response.body().next;
                for(DischargeMeasurement remoteMeasurement : response.body().results)
                {
                    // A local record with the same remote id takes the place of the server copy,
                    // so measurements stored on the device show their local data.
                    DischargeMeasurement m = Select.from(DischargeMeasurement.class)
                            .where("remote_id=?",
                                    remoteMeasurement.getRemoteId())
                            .fetchSingle();

                    if(m != null)
                        fragment.addMeasurement(m);
                    else
                        fragment.addMeasurement(remoteMeasurement);
                }
                // The progress item is attached again so endless scrolling keeps asking for pages.
                fragment.adapter.setEndlessProgressItem(fragment.progressItem);
                fragment.adapter.onLoadMoreComplete(null);
            }else{
                // On an error response the state is CANCELLED when the site's remote id is
                // negative, otherwise LOADING, and loading completes after 5000 ms.
                fragment.progressItem.setState((App.getCurrentSite().getRemoteId()<0) ? ProgressItem.ProgressState.CANCELLED : ProgressItem.ProgressState.LOADING);
                fragment.adapter.onLoadMoreComplete(null, 5000L);
            }
        }
    }

    /**
     * Fills the list from the database for the current user and organization, limited to
     * measurements that match the sync-state conditions. The site filter is added only when a
     * single site is shown. The query sorts by date descending, but addMeasurement's comparator
     * sets the final position.
     */
    final void loadLocalMeasurements()
    {
        Iterable<DischargeMeasurement> localMeasurements = (
                this.showAllSites ?
                        Select.from(DischargeMeasurement.class)
                                .where("username=? AND organization_id=? AND (synced!=? OR synced_photo=? OR synced_photo=?)",
                                        App.getCurrentUser().getUsername(),
                                        App.getCurrentOrganization().getId(),
                                        2,
                                        -1,
                                        1)
                                .orderBy("date DESC") :
                        Select.from(DischargeMeasurement.class)
                                .where("username=? AND organization_id=? AND (synced!=? OR synced_photo=? OR synced_photo=?) AND Site=?",
                                        App.getCurrentUser().getUsername(),
                                        App.getCurrentOrganization().getId(),
                                        2,
                                        -1,
                                        1,
                                        App.getCurrentSite().getId())
                                .orderBy("date DESC")
        ).fetch();

        for(DischargeMeasurement localMeasurement : localMeasurements)
            addMeasurement(localMeasurement);
    }
}
