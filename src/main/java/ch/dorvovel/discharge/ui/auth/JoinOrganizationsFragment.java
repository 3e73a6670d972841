/*
 * Lists public organizations for multi-selection, with filtering and select-all, and joins the
 * chosen ones. onCreateView fetches the list and PublicOrganizationsCallback builds the adapter
 * from it. join posts the selected ids, JoinResponseCallback chains a user refresh on success, and
 * UserRefreshCallback makes the result current and restarts into the sites screen. The call field
 * always holds the latest request so onDestroyView can cancel it. progressDialog is shared by join
 * and the callbacks that end its chain. adapter stays null until the list has loaded.
 */
package ch.dorvovel.discharge.ui.auth;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.response.ErrorResponse;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.sites.SitesFragment;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinOrganizationsFragment extends Fragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * ButterKnife sets these fields in onCreateView, and unbind in onDestroyView sets them back to
     * null.
     */
    @BindView(R.id.layout_main)
    ViewGroup layoutMain;

    @BindView(R.id.txt_info)
    TextView txtInfo;

    @BindView(R.id.txt_search)
    EditText txtSearch;

    @BindView(R.id.btn_join)
    Button btnJoin;

    @BindView(R.id.img_divider)
    ImageView imgDivider;

    @BindView(R.id.img_select_all)
    ImageView imgSelectAll;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private Unbinder unbinder;

    private ProgressDialog progressDialog;

    /**
     * The pending request, kept so it can be cancelled when the view goes away.
     */
    private Call<?> call;

    private FlexibleAdapter<OrganizationItem> adapter;

    /**
     * The same list is handed to the adapter and is the full set that filterItems filters from.
     */
    private List<OrganizationItem> organizations = new ArrayList<>();

    /**
     * True only while the last select-all tap selected everything; any manual toggle or new filter
     * resets it and the icon.
     */
    private boolean allSelected = false;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Not attached here (false), since the fragment manager adds the returned view itself.
        final View view = layoutInflater.inflate(R.layout.fragment_join_organizations, viewGroup, false);
        unbinder = ButterKnife.bind(this, view);
        recyclerView.addOnScrollListener(new JoinScrollListener(this));
        // The fetch runs on every view creation, including a return from the back stack; it is
        // stored so onDestroyView can cancel it.
        Call<Organization[]> request = ApiClient.getInstance().getApiService().getPublicOrganizations();
        call = request;
        request.enqueue(new PublicOrganizationsCallback());
        return view;
    }

    @OnEditorAction(R.id.txt_search)
    public boolean closeSearch() {
        // Hides the keyboard; returning true marks the editor action as handled.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(layoutMain.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return true;
    }

    @OnClick(R.id.btn_create_new)
    public void createOrganization() {
        // The back stack entry lets Back return here; this fragment's view is then recreated and
        // the list fetched again.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new CreateOrganizationFragment(), "CreateOrganizationFragment").addToBackStack("CreateOrganizationFragment").commit();
    }

    @OnTextChanged(R.id.txt_search)
    public void filter() {
        // Repeated events with unchanged text do nothing, so they don't drop the user's selection.
        // Nothing is filtered before the list has loaded.
        if (adapter != null && adapter.hasNewSearchText(txtSearch.getText().toString())) {
            // Selection is kept by position and filtering moves items, so old positions would
            // point at other organizations; join stays disabled until the user selects again.
            adapter.clearSelection();
            btnJoin.setEnabled(false);
            adapter.setSearchText(txtSearch.getText().toString());
            // Filters the full organizations list, so clearing the text brings every item back;
            // 200 is the delay in milliseconds before filtering runs.
            adapter.filterItems(organizations, 200);
            // The selection was just cleared, so the select-all icon returns to its select state.
            if (allSelected) {
                imgSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);
                allSelected = false;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancelled calls end in onFailure, where each callback returns early on isCanceled, so
        // they don't reach views unbound below.
        if (call != null)
            call.cancel();
        // A dialog left open after the view is gone would outlive its window.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Released here. The bound view fields are null afterwards, so the pending request is
        // cancelled first.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_join)
    public void join() {
        // One object per selected position, e.g. positions 0 and 2 give [{"organization": id0},
        // {"organization": id2}].
        JsonArray jsonOrganizations = new JsonArray();
        for(Integer position: adapter.getSelectedPositions()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("organization", adapter.getItem(position).getOrganization().getId());
            jsonOrganizations.add(jsonObject);
        }
        // With nothing selected no request is sent and no dialog is shown.
        if (jsonOrganizations.size() > 0) {
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.join_organizations_progress), true);
            // The dialog is dismissed by whichever callback ends the chain. That is
            // JoinResponseCallback on failure or error, UserRefreshCallback after a successful
            // join, or onDestroyView when the view goes away first.
            Call<Void> request = ApiClient.getInstance().getApiService().joinOrganizations(App.getCurrentUser().getId(), jsonOrganizations);
            // Replacing call makes onDestroyView cancel the join, not the already finished list
            // fetch.
            call = request;
            request.enqueue(new JoinResponseCallback());
        }
    }

    @Override
    public boolean onItemClick(final int position) {
        // The payload "toggleSelection" makes OrganizationItem.bindViewHolder only flip the icon
        // instead of rebinding name and logo.
        adapter.toggleSelection(position);
        adapter.notifyItemChanged(position, "toggleSelection");
        // Join is enabled exactly while at least one organization is selected.
        btnJoin.setEnabled(adapter.getSelectedItemCount() > 0);
        // A single toggle ends the all-selected state, so the icon goes back to select-all.
        if (allSelected) {
            imgSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);
            allSelected = false;
        }
        return false;
    }

    @OnClick(R.id.img_select_all)
    public void selectAll(final ImageView imgSelectAll) {
        // Nothing can be selected before the list has loaded.
        if (adapter == null)
            return;
        // Alternates: the first tap selects all and shows the select-none icon, the next clears
        // the selection.
        allSelected = !allSelected;
        if (allSelected) {
            adapter.selectAll();
            imgSelectAll.setImageResource(R.drawable.ic_select_none_black_24dp);
        }
        else {
            adapter.clearSelection();
            imgSelectAll.setImageResource(R.drawable.ic_select_all_white_24dp);
        }
        btnJoin.setEnabled(adapter.getSelectedItemCount() > 0);
    }

    @OnClick(R.id.img_find)
    public void toggleSearch(ImageView imgSearch) {
        // Showing the search field hides the info text and divider and turns the search icon into
        // a close icon.
        if (txtSearch.getVisibility() == View.GONE) {
            txtSearch.setVisibility(View.VISIBLE);
            txtInfo.setVisibility(View.GONE);
            imgDivider.setVisibility(View.GONE);
            imgSearch.setImageResource(R.drawable.ic_close_white_24dp);
        }
        else {
            // Clearing the text fires filter(), which restores the full list if a search was
            // active, before the keyboard is hidden.
            txtSearch.setText("");
            txtSearch.setVisibility(View.GONE);
            txtInfo.setVisibility(View.VISIBLE);
            imgDivider.setVisibility(View.VISIBLE);
            imgSearch.setImageResource(R.drawable.ic_search_white_24dp);
            closeSearch();
        }
    }

    /**
     * Runs only after a successful join. It makes the user's first organization current and
     * restarts into the sites screen. If the request fails or the user has no organizations, it
     * only posts EmergencySignOutEvent.
     */
    final class UserRefreshCallback implements Callback<User> {
        private JoinOrganizationsFragment fragment = JoinOrganizationsFragment.this;

        @Override
        public final void onFailure(Call<User> call, Throwable t) {
            // A cancelled call means the view went away, and onDestroyView has already dismissed
            // the dialog.
            if (call.isCanceled())
                return;
            fragment.progressDialog.dismiss();
            EventBus.getDefault().post(new EmergencySignOutEvent());
        }

        @Override
        public final void onResponse(Call<User> call, Response<User> response) {
            // This is the last step of the join chain, so the dialog is dismissed on any response.
            fragment.progressDialog.dismiss();
            User user;
            // Needs a successful response, a non-null body and at least one organization;
            // otherwise it signs out.
            if (response.isSuccessful() && (user = response.body()) != null && user.getOrganizations().length > 0) {
                // The refreshed user comes without tokens, so the current ones are carried over
                user.setToken(App.getCurrentUser().getToken());
                user.setRefreshToken(App.getCurrentUser().getRefreshToken());
                App.setCurrentUser(user);
                // Index 0 of the returned organizations becomes the current one.
                App.setCurrentOrganization(user.getOrganizations()[0]);
                SitesFragment.needsSync = true;
                // NEW_TASK with CLEAR_TASK starts the sites screen in a fresh task, so Back does
                // not lead back to these screens.
                fragment.startActivity(new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            else
                EventBus.getDefault().post(new EmergencySignOutEvent());
        }
    }

    /**
     * Handles the join request: success keeps the dialog open and chains a user refresh, while
     * failure or an error response dismisses it and shows a message.
     */
    final class JoinResponseCallback implements Callback<Void> {
        private JoinOrganizationsFragment fragment = JoinOrganizationsFragment.this;

        @Override
        public final void onFailure(Call<Void> call, Throwable t) {
            // Cancelled by onDestroyView, which also dismissed the dialog.
            if (call.isCanceled())
                return;
            fragment.progressDialog.dismiss();
            Notifier.showError(fragment.layoutMain, NetworkUtil.getErrorMessage(fragment.getContext(), t));
        }

        @Override
        public final void onResponse(Call<Void> call, Response<Void> response) {
            if (response.isSuccessful()) {
                // Storing the refresh in call lets onDestroyView cancel it too.
                Call<User> request = ApiClient.getInstance().getApiService().getUser();
                fragment.call = request;
                request.enqueue(new UserRefreshCallback());
            }
            else {
                fragment.progressDialog.dismiss();
                ErrorResponse errorResponse = NetworkUtil.parseErrorResponse(response);
                // Only a "BULK_ERR" response with form errors is shown per organization; any other
                // error gets the generic message keyed "msg_join_organizations_error".
                if (errorResponse != null && errorResponse.form_errors != null && errorResponse.code.equals("BULK_ERR")) {
                    // Collect the first message of every field of every bulk error
                    StringBuilder message = new StringBuilder();
                    ErrorResponse.BulkError bulkErrors[] = errorResponse.bulkErrors;
                    for (int index = 0; index < bulkErrors.length; index++) {
                        for (Iterator iterator = bulkErrors[index].form_errors.values().iterator(); iterator.hasNext();) {
                            // Each field maps to an array of messages, and only its first is used.
                            message.append(((String[]) iterator.next())[0]);
                            if (iterator.hasNext())
                                message.append("\n");
                        }
                        // Separators go only between entries, so two bulk errors with fields {a,
                        // b} and {c} give "a\nb\nc" with no trailing newline.
                        if (index < bulkErrors.length -1)
                            message.append("\n");
                    }
                    Notifier.showError(fragment.layoutMain, message.toString());
                }
                else
                    Notifier.showError(fragment.layoutMain, NetworkUtil.getResponseErrorMessage(fragment.getContext(), response, "msg_join_organizations_error"));
            }
        }
    }

    /**
     * Handles the public list: fills the backing list, builds a multi-select adapter, preselects
     * the organization with id 1 when present and sets the join button to match; failures only
     * show a message.
     */
    public final class PublicOrganizationsCallback implements Callback<Organization[]> {
        private JoinOrganizationsFragment fragment = JoinOrganizationsFragment.this;

        @Override
        public final void onFailure(Call<Organization[]> call, Throwable t) {
            // Cancelled by onDestroyView, so there is no view left to show an error on.
            if (call.isCanceled())
                return;
            Notifier.showError(fragment.layoutMain, NetworkUtil.getErrorMessage(fragment.getContext(), t));
        }

        @Override
        public final void onResponse(Call<Organization[]> call, Response<Organization[]> response) {
            if (response.isSuccessful()) {
                Organization[] organizations = response.body();
                // Stays -1 when no organization has id 1, which skips the preselection below.
                int scrollToPosition = -1;

                // A list fetched again when the view comes back replaces the one fetched before.
                fragment.organizations.clear();
                // The organization with id 1 gets preselected
                for (Organization organization: organizations) {
                    fragment.organizations.add(new OrganizationItem(organization));
                    // The index is the size after adding minus one, so an id-1 organization third
                    // in the response gives 2.
                    if (organization.getId() == 1)
                        scrollToPosition = fragment.organizations.size() - 1;
                }

                final LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());

                // A new adapter wraps the same backing list on each fetch; the handlers that check
                // adapter for null work from here on.
                fragment.adapter = new FlexibleAdapter<>(fragment.organizations, fragment);
                fragment.recyclerView.setHasFixedSize(true);
                fragment.recyclerView.setLayoutManager(layoutManager);
                fragment.recyclerView.setAdapter(fragment.adapter);
                fragment.recyclerView.setItemAnimator(new DefaultItemAnimator());
                fragment.adapter.setAnimateToLimit(Integer.MAX_VALUE).setNotifyMoveOfFilteredItems(true).setNotifyChangeOfUnfilteredItems(true);
                // Multi-selection mode
                fragment.adapter.setMode(FlexibleAdapter.MODE_MULTI);
                // Preselects before the join button is set below, so the button reflects it.
                if (scrollToPosition >= 0) {
                    fragment.adapter.toggleSelection(scrollToPosition);
                    fragment.recyclerView.scrollToPosition(scrollToPosition);
                }
                fragment.btnJoin.setEnabled(fragment.adapter.getSelectedItemCount() > 0);
            }
            else
                Notifier.showError(fragment.layoutMain, NetworkUtil.getResponseErrorMessage(fragment.getContext(), response, "msg_join_organizations_error_fetching_public_orgs"));
        }
    }
}
