/*
 * Builds and drives the navigation drawer, whose account header lists the current user's
 * organizations as selectable profiles. setupDrawer() runs first: it registers DrawerImageLoader,
 * builds the header from buildDrawerItems() and the fixed navigation entries, and wires the header
 * callbacks. buildDrawerItems() groups organizations by parent, walks that tree into drawerItems,
 * and puts profile, sign-out and create-organization actions in front. Tapping the header's
 * selection view starts refreshUser(), whose UserRefreshCallback replaces the current user,
 * rebuilds the header and repairs the current organization. Choosing another profile switches the
 * app's current organization and reopens the sites screen.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.OrganizationSelected;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.ui.auth.AccountDetailsActivity;
import ch.dorvovel.discharge.ui.auth.CreateOrganizationActivity;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OrganizationDrawer {

    private final android.support.v7.app.AppCompatActivity activity;

    private com.mikepenz.materialdrawer.Drawer drawerResult;
    private com.mikepenz.materialdrawer.AccountHeader accountHeader;
    /**
     * Holds the latest user refresh call, which both sign-out paths cancel before leaving.
     */
    private Call<User> userCall;
    /**
     * Set when sync was not allowed at the last refresh attempt, or when that refresh failed; it
     * is passed to the profile screen as the offline extra.
     */
    private boolean offline;

    /**
     * Package-visible so DrawerImageLoader draws its random placeholder colors from the same
     * generator.
     */
    final com.amulyakhare.textdrawable.util.ColorGenerator colorGenerator = com.amulyakhare.textdrawable.util.ColorGenerator.DEFAULT;
    /**
     * Shared by buildDrawerItems() and the recursive buildOrganizationItem(), which appends
     * children here before its caller appends the parent.
     */
    private List<com.mikepenz.materialdrawer.model.interfaces.IProfile> drawerItems = new ArrayList<>();

    public OrganizationDrawer(android.support.v7.app.AppCompatActivity activity) {
        this.activity = activity;
    }

    Drawable createLogoDrawable(int color, int logoResId) {
        Resources resources = activity.getResources();
        float density = resources.getDisplayMetrics().density;

        // Sizes are given in dp and converted to pixels. At density 2.0 the circle is 112 px and
        // the icon is inset 24 px on each side, which leaves 64 px for the icon.
        int circleSize = (int) (56 * density);
        int iconPadding = (int) (12 * density);

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(circleSize);
        circle.setIntrinsicWidth(circleSize);
        circle.getPaint().setColor(color);

        android.support.graphics.drawable.VectorDrawableCompat icon = android.support.graphics.drawable.VectorDrawableCompat.create(resources, logoResId, activity.getTheme());

        LayerDrawable drawable = new LayerDrawable(new Drawable[] { circle, icon });
        // Layer 1 is the icon; the inset keeps it inside the circle drawn as layer 0.
        drawable.setLayerInset(1, iconPadding, iconPadding, iconPadding, iconPadding);

        return drawable;
    }

    /**
     * Children are built and appended before this item is returned and appended by the caller, so
     * each organization lands after its whole subtree. For root A with children B and C, the list
     * reads B's subtree, B, C's subtree, C, A. The later reversal then puts parents ahead of their
     * children.
     */
    private OrganizationDrawerItem buildOrganizationItem(Organization organization, SortedSetMultimap<Long, Organization> orgByParent, int depth) {
        User user = App.getCurrentUser();

        OrganizationDrawerItem item = new OrganizationDrawerItem();

        item.withIdentifier(organization.getId().longValue());
        item.setDepth(depth);
        // The name line shows the user and the email line shows the organization, and the
        // organization itself rides along as the tag.
        item.withName(user.toString());
        item.withNameShown(true);
        item.withEmail(organization.getName());

        item.withTag(organization);

        if (organization.getLogo() != null) {
            item.withIcon(organization.getLogo());
        } else {
            // With no logo, the circle color is picked from the organization name, so a given name
            // gets the same color on every rebuild.
            Drawable icon = createLogoDrawable(colorGenerator.getColor(organization.getName()), R.drawable.ic_business_white_48dp);
            item.withIcon(icon);
        }

        for (Organization child : orgByParent.get(organization.getId())) {
            drawerItems.add(buildOrganizationItem(child, orgByParent, depth + 1));
        }

        return item;
    }

    private static int compareByName(Organization org1, Organization org2) {
        // The comparison is negated so names sort in descending order, ignoring case. The reversal
        // in buildDrawerItems() turns this back into ascending order in the drawer.
        return -org1.getName().compareToIgnoreCase(org2.getName());
    }

    private com.mikepenz.materialdrawer.model.interfaces.IProfile[] buildDrawerItems() {
        User user = App.getCurrentUser();

        // Keys are parent ids and values are the children under each parent, sorted by
        // compareByName.
        SortedSetMultimap<Long, Organization> orgByParentId = TreeMultimap.create(Long::compareTo, OrganizationDrawer::compareByName);

        for (Organization organization : user.getOrganizations()) {
            Organization parent = user.findOrganization(organization.getParentOrganizationId());

            // An organization whose parent is not among the user's own organizations is filed
            // under -1 and treated as a root, so its subtree still appears.
            Long parentOrganizationId = parent != null ? organization.getParentOrganizationId() : Long.valueOf(-1L);
            orgByParentId.put(parentOrganizationId, organization);
        }

        // Cleared first because the recursive build only appends.
        drawerItems.clear();

        for (Organization organization : orgByParentId.get(-1L)) {
            drawerItems.add(buildOrganizationItem(organization, orgByParentId, 1));
        }

        // Reversing turns the post-order list into parents-first, with siblings in ascending name
        // order. Lists.reverse returns a view, so the index-0 inserts below go through it.
        drawerItems = Lists.reverse(drawerItems);

        // Each action is inserted at index 0, so the final order is my profile, sign out, create
        // organization, then the organization tree.
        com.mikepenz.materialdrawer.model.AbstractDrawerItem createOrganizationItem = new com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem()
            .withName(activity.getString(R.string.action_create_organization)).withIcon(GoogleMaterial.Icon.gmd_add);
        // The items are typed AbstractDrawerItem, so the raw List cast is what lets them join the
        // IProfile list.
        createOrganizationItem.mOnDrawerItemClickListener = (view, position, item) -> onCreateOrganizationClicked(view, position, item);
        ((List) drawerItems).add(0, createOrganizationItem);

        com.mikepenz.materialdrawer.model.AbstractDrawerItem signOutItem = new com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem()
            .withName(activity.getString(R.string.action_sign_out)).withIcon(CommunityMaterial.Icon.cmd_logout);
        signOutItem.mOnDrawerItemClickListener = (view, position, item) -> onSignOutItemClicked(view, position, item);
        ((List) drawerItems).add(0, signOutItem);

        com.mikepenz.materialdrawer.model.AbstractDrawerItem profileItem = new com.mikepenz.materialdrawer.model.ProfileSettingDrawerItem()
            .withName(activity.getString(R.string.action_my_profile)).withIcon(GoogleMaterial.Icon.gmd_person);
        profileItem.mOnDrawerItemClickListener = (view, position, item) -> openProfile(view, position, item);
        ((List) drawerItems).add(0, profileItem);

        return drawerItems.toArray(new com.mikepenz.materialdrawer.model.interfaces.IProfile[drawerItems.size()]);
    }

    private boolean onCreateOrganizationClicked(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
        Intent intent = new Intent(activity, CreateOrganizationActivity.class);
        activity.startActivity(intent);
        return true;
    }

    private boolean onSignOutItemClicked(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
        // When sync is not allowed, sign-out first asks for confirmation. signOutConfirmed then
        // performs the same cancel and restart as the path below.
        if (!NetworkUtil.isSyncAllowed(activity)) {
            new android.support.v7.app.AlertDialog.Builder(activity).setTitle(R.string.action_sign_out)
                .setIcon(new com.mikepenz.iconics.IconicsDrawable(activity, CommunityMaterial.Icon.cmd_logout))
                .setMessage(activity.getString(R.string.msg_sign_out_no_network))
                .setPositiveButton(R.string.action_sign_out, this::signOutConfirmed).setNegativeButton(R.string.cancel, null).show();
            return true;
        }

        if (userCall != null) {
            userCall.cancel();
        }

        // NEW_TASK together with CLEAR_TASK empties the current task, so the sign-out target
        // starts alone and back cannot return to signed-in screens.
        Intent signOutIntent = new Intent("ch.dorvovel.discharge.SIGN_OUT")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(signOutIntent);
        return true;
    }

    private void signOutConfirmed(DialogInterface dialog, int which) {
        if (userCall != null) {
            userCall.cancel();
        }

        Intent signOutIntent = new Intent("ch.dorvovel.discharge.SIGN_OUT")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(signOutIntent);
    }

    private boolean openProfile(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
        // Hands the profile screen the offline flag from the latest refresh attempt.
        activity.startActivity(new Intent(activity, AccountDetailsActivity.class).putExtra("offline", offline));
        return true;
    }

    /**
     * Returns false in every case, leaving the header's default click handling in place. A refresh
     * starts only while the selection list is not shown and sync is allowed.
     */
    private boolean refreshUser(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile drawerItem) {
        if (accountHeader.isSelectionListShown()) {
            return false;
        }

        offline = !NetworkUtil.isSyncAllowed(activity);

        if (offline) {
            return false;
        }

        // Kept in userCall so either sign-out path can cancel it.
        userCall = ApiClient.getInstance().getApiService().getUser();
        userCall.enqueue(new UserRefreshCallback());

        return false;
    }

    private boolean onOrganizationSelected(View view, com.mikepenz.materialdrawer.model.interfaces.IProfile drawerItem, boolean selected) {
        // A true flag returns early, with no switch.
        if (selected) {
            return false;
        }

        User currentUser = App.getCurrentUser();

        Long organizationId = drawerItem.getIdentifier();
        // The drawer identifier was set to the organization id in buildOrganizationItem(). If no
        // organization matches, nothing changes.
        Organization organization = currentUser.findOrganization(organizationId);

        if (organization != null) {
            App.setCurrentOrganization(organization);

            org.greenrobot.eventbus.EventBus.getDefault().post(new OrganizationSelected(organization));
            // CLEAR_TOP with SINGLE_TOP returns to an existing sites activity instead of stacking
            // a new one.
            Intent menuIntent = new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(menuIntent);
        }

        return false;
    }

    /**
     * Handles the call started by refreshUser(). On Android, Retrofit delivers these callbacks on
     * the main thread, so the header can be changed directly.
     */
    final class UserRefreshCallback implements Callback<User> {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (App.getCurrentUser() == null) {
                // Don't process refresh if logged out
                return;
            }

            User user = response.body();
            // A failed or empty response marks the drawer offline and keeps the old user and
            // header.
            if (!response.isSuccessful() || user == null) {
                offline = true;
                return;
            }

            // The stored user's tokens are copied onto the fetched one, so replacing it keeps the
            // session.
            user.setToken(App.getCurrentUser().getToken());
            user.setRefreshToken(App.getCurrentUser().getRefreshToken());

            App.setCurrentUser(user);
            // Cleared before adding, so the rebuilt profile list does not duplicate the old one.
            accountHeader.clear();
            accountHeader.addProfiles(buildDrawerItems());
            accountHeader.setActiveProfile(App.getCurrentOrganization().getId().longValue());

            offline = false;

            Organization currentOrg = user.findOrganization(App.getCurrentOrganization().getId());

            // If the current organization is gone from the fresh user, the first remaining one
            // becomes current, with a toast and the sites screen. With no organizations left, only
            // EmergencySignOutEvent is posted.
            if (App.getCurrentOrganization() == null || currentOrg == null) {
                if (user.getOrganizations().length > 0) {
                    App.setCurrentOrganization(user.getOrganizations()[0]);
                    accountHeader.setActiveProfile(App.getCurrentOrganization().getId().longValue());

                    Toast.makeText(activity, activity.getString(R.string.msg_current_organization_removed,
                        App.getCurrentOrganization().getName()), Toast.LENGTH_LONG).show();

                    Intent menuIntent = new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(menuIntent);
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EmergencySignOutEvent());
                }
            } else {
                // Replaces the stored organization with the instance from the fresh user.
                App.setCurrentOrganization(currentOrg);
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            // Covers network errors and cancellation, such as the cancel done during sign-out.
            offline = true;
        }
    }

    public final com.mikepenz.materialdrawer.Drawer setupDrawer(Toolbar toolbar) {
        // Registered before the header is built, so its profile images go through this loader.
        com.mikepenz.materialdrawer.util.DrawerImageLoader.init(new DrawerImageLoader(this));

        Drawable background = android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.discharge_background);
        // MULTIPLY tints the background image with the primary color.
        background.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        accountHeader = new com.mikepenz.materialdrawer.AccountHeaderBuilder().withActivity(activity).withHeaderBackground(background).addProfiles(buildDrawerItems())
            .withOnAccountHeaderListener(this::onOrganizationSelected).withOnAccountHeaderSelectionViewClickListener(this::refreshUser).build();

        // Requires a current organization to be set before setupDrawer() is called.
        accountHeader.setActiveProfile(App.getCurrentOrganization().getId().longValue());
        accountHeader.setActiveProfile(App.getCurrentOrganization().getId().longValue());

        // Entries 1 and 2 are the selectable sections. Entries 4 to 7 are marked not selectable,
        // so tapping them leaves the highlight where it was.
        drawerResult = new com.mikepenz.materialdrawer.DrawerBuilder().withActivity(activity).withToolbar(toolbar).withHasStableIds(true).withAccountHeader(accountHeader, false).withSelectedItem(0L)
            .addDrawerItems(new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(1L).withName(R.string.fragment_sites).withIcon(GoogleMaterial.Icon.gmd_map),
                new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(2L).withName(R.string.fragment_measurements).withIcon(CommunityMaterial.Icon.cmd_chart_areaspline),
                new com.mikepenz.materialdrawer.model.DividerDrawerItem(),
                new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(4L).withName(R.string.action_settings).withIcon(GoogleMaterial.Icon.gmd_settings).withSelectable(false),
                new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(5L).withName(R.string.action_help).withIcon(GoogleMaterial.Icon.gmd_help).withSelectable(false),
                new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(6L).withName(R.string.action_feedback).withIcon(CommunityMaterial.Icon.cmd_message_alert).withSelectable(false),
                new com.mikepenz.materialdrawer.model.PrimaryDrawerItem().withIdentifier(7L).withName(R.string.action_about).withIcon(GoogleMaterial.Icon.gmd_info).withSelectable(false)
            ).withShowDrawerOnFirstLaunch(true).build();

        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(activity, drawerResult.getDrawerLayout(), toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerResult.setActionBarDrawerToggle(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open state.
        toggle.syncState();

        return drawerResult;
    }
}
