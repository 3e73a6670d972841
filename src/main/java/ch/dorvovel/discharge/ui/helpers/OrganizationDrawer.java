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
import ch.dorvovel.discharge.event.SitesSyncStarted;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.User;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.ui.auth.AccountDetailsActivity;
import ch.dorvovel.discharge.ui.auth.CreateOrganizationActivity;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.ap;
import com.google.common.collect.ar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Builds the navigation drawer and its header. The header lists the current user's organizations
 * as an indented tree, followed by profile, sign-out and create-organization entries. The user is
 * refreshed from the API through refreshUser.
 */
public final class OrganizationDrawer {

    private final android.support.v7.app.n activity;

    private com.mikepenz.materialdrawer.j drawerResult;
    private com.mikepenz.materialdrawer.a_2 drawer;
    private Call<User> userCall;
    /**
     * Set when sync is not allowed or the last user refresh failed. It is passed to
     * AccountDetailsActivity as the "offline" extra.
     */
    private boolean offline;

    final com.a.a.a.a_2 noOpTag = com.a.a.a.a_2.a;
    /**
     * Shared, mutable state. buildOrganizationItem appends to it while recursing, so it is only
     * valid during buildDrawerItems, which clears it first.
     */
    private List<com.mikepenz.materialdrawer.c.a.b_2> drawerItems = new ArrayList<>();

    public OrganizationDrawer(android.support.v7.app.n activity) {
        this.activity = activity;
    }

    /**
     * Draws the icon inset on a filled circle. At density 2.0 the circle is 112 px and the inset
     * is 24 px per side, leaving 64 px for the icon.
     */
    Drawable createLogoDrawable(int color, int logoResId) {
        Resources resources = activity.getResources();
        float density = resources.getDisplayMetrics().density;

        int circleSize = (int) (56 * density);
        int iconPadding = (int) (12 * density);

        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.setIntrinsicHeight(circleSize);
        circle.setIntrinsicWidth(circleSize);
        circle.getPaint().setColor(color);

        android.support.c.a.j icon = android.support.c.a.j.a(resources, logoResId, activity.getTheme());

        LayerDrawable drawable = new LayerDrawable(new Drawable[] { circle, icon });
        // Layer 1 is the icon. Equal insets on all four sides keep it centred inside the circle.
        drawable.setLayerInset(1, iconPadding, iconPadding, iconPadding, iconPadding);

        return drawable;
    }

    /**
     * Children are appended to drawerItems before this item is returned and added by the caller.
     * The list therefore holds each subtree bottom-up, and the reversal in buildDrawerItems puts
     * every parent ahead of its children.
     */
    private OrganizationDrawerItem buildOrganizationItem(Organization organization, ap<Long, Organization> orgByParent, int depth) {
        User user = App.getCurrentUser();

        OrganizationDrawerItem item = new OrganizationDrawerItem();

        item.a(organization.getId().longValue());
        item.setDepth(depth);
        item.a((CharSequence) user.toString());
        item.a(true);
        item.b(organization.getName());

        item.a(organization);

        // Without a logo, a generated circle is used, its color derived from the organization
        // name.
        if (organization.getLogo() != null) {
            item.a(organization.getLogo());
        } else {
            Drawable icon = createLogoDrawable(noOpTag.a(organization.getName()), R.drawable.ic_business_white_48dp);
            item.a(icon);
        }

        for (Organization child : orgByParent.d(organization.getId())) {
            drawerItems.add(buildOrganizationItem(child, orgByParent, depth + 1));
        }

        return item;
    }

    /**
     * Descending, case-insensitive order by name. buildDrawerItems later reverses the whole list
     * it builds.
     */
    private static int compareByName(Organization org1, Organization org2) {
        return -org1.getName().compareToIgnoreCase(org2.getName());
    }

    private com.mikepenz.materialdrawer.c.a.b_2[] buildDrawerItems() {
        User user = App.getCurrentUser();

        ap<Long, Organization> orgByParentId = ar.a(Long::compareTo, OrganizationDrawer::compareByName);

        // An organization whose parent is not among the user's own organizations is filed under
        // -1, so it still shows as a top-level entry at depth 1.
        for (Organization organization : user.getOrganizations()) {
            Organization parent = user.findOrganization(organization.getParentOrganizationId());

            Long parentOrganizationId = parent != null ? organization.getParentOrganizationId() : Long.valueOf(-1L);
            orgByParentId.a(parentOrganizationId, organization);
        }

        // Cleared on every build, since the header is rebuilt after each user refresh.
        drawerItems.clear();

        for (Organization organization : orgByParentId.d(-1L)) {
            drawerItems.add(buildOrganizationItem(organization, orgByParentId, 1));
        }

        drawerItems = Lists.reverse(drawerItems);

        // Each fixed entry is inserted at index 0, so the final order is profile, sign out, create
        // organization, then the organizations.
        com.mikepenz.materialdrawer.c.b_2 createOrganizationItem = new com.mikepenz.materialdrawer.c.l()
            .a(activity.getString(R.string.action_create_organization)).a(GoogleMaterial.a_2.gmd_add);
        createOrganizationItem.g_3 = (view, position, item) -> onCreateOrganizationClicked(view, position, item);
        ((List) drawerItems).add(0, createOrganizationItem);

        com.mikepenz.materialdrawer.c.b_2 signOutItem = new com.mikepenz.materialdrawer.c.l()
            .a(activity.getString(R.string.action_sign_out)).a(CommunityMaterial.a_2.cmd_logout);
        signOutItem.g_3 = (view, position, item) -> onSignOutItemClicked(view, position, item);
        ((List) drawerItems).add(0, signOutItem);

        com.mikepenz.materialdrawer.c.b_2 profileItem = new com.mikepenz.materialdrawer.c.l()
            .a(activity.getString(R.string.action_my_profile)).a(GoogleMaterial.a_2.gmd_person);
        profileItem.g_3 = (view, position, item) -> openProfile(view, position, item);
        ((List) drawerItems).add(0, profileItem);

        return drawerItems.toArray(new com.mikepenz.materialdrawer.c.a.b_2[drawerItems.size()]);
    }

    private boolean onCreateOrganizationClicked(View view, int position, com.mikepenz.materialdrawer.c.a.a_2 drawerItem) {
        Intent intent = new Intent(activity, CreateOrganizationActivity.class);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Without network, a confirmation dialog warns before signing out. With network, the user is
     * signed out immediately.
     */
    private boolean onSignOutItemClicked(View view, int position, com.mikepenz.materialdrawer.c.a.a_2 drawerItem) {
        if (!NetworkUtil.isSyncAllowed(activity)) {
            new android.support.v7.app.m.a_2(activity).a(R.string.action_sign_out)
                .a(new com.mikepenz.b.a_2(activity, CommunityMaterial.a_2.cmd_logout))
                .b(activity.getString(R.string.msg_sign_out_no_network))
                .a(R.string.action_sign_out, this::signOutConfirmed).b(R.string.cancel, null).c();
            return true;
        }

        // A pending user refresh is cancelled so its response is not applied after sign-out.
        if (userCall != null) {
            userCall.cancel();
        }

        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return to
        // signed-in screens.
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

    private boolean openProfile(View view, int position, com.mikepenz.materialdrawer.c.a.a_2 drawerItem) {
        activity.startActivity(new Intent(activity, AccountDetailsActivity.class).putExtra("offline", offline));
        return true;
    }

    /**
     * Offline state is recomputed on every call. When sync is not allowed, no request is made.
     * Every path returns false.
     */
    private boolean refreshUser(View view, com.mikepenz.materialdrawer.c.a.b_2 drawerItem) {
        if (drawer.b()) {
            return false;
        }

        offline = !NetworkUtil.isSyncAllowed(activity);

        if (offline) {
            return false;
        }

        userCall = ApiClient.getInstance().getApiService().getUser();
        userCall.enqueue(new UserRefreshCallback());

        return false;
    }

    /**
     * Acts only when selected is false. An id not found in the current user's organizations is
     * ignored.
     */
    private boolean onOrganizationSelected(View view, com.mikepenz.materialdrawer.c.a.b_2 drawerItem, boolean selected) {
        if (selected) {
            return false;
        }

        User currentUser = App.getCurrentUser();

        Long organizationId = drawerItem.d();
        Organization organization = currentUser.findOrganization(organizationId);

        if (organization != null) {
            App.setCurrentOrganization(organization);

            org.greenrobot.eventbus.c_2.a().e(new OrganizationSelected(organization));
            // CLEAR_TOP with SINGLE_TOP brings an existing sites screen forward instead of
            // stacking another one.
            Intent menuIntent = new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(menuIntent);
        }

        return false;
    }

    final class UserRefreshCallback implements Callback<User> {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
            if (App.getCurrentUser() == null) {
                // Don't process refresh if logged out
                return;
            }

            User user = response.body();
            // A failed status or an empty body marks the drawer offline and keeps the current user
            // unchanged.
            if (!response.isSuccessful() || user == null) {
                offline = true;
                return;
            }

            // The session token is copied onto the fresh user before it replaces the current one,
            // so the stored session keeps its token.
            user.setToken(App.getCurrentUser().getToken());

            App.setCurrentUser(user);
            drawer.d();
            drawer.a(buildDrawerItems());
            drawer.a(App.getCurrentOrganization().getId().longValue());

            offline = false;

            Organization currentOrg = user.findOrganization(App.getCurrentOrganization().getId());

            // If the current organization is gone from the fresh user, the first remaining one
            // becomes current, with a toast and the sites screen. With no organizations left, only
            // SitesSyncStarted is posted.
            if (App.getCurrentOrganization() == null || currentOrg == null) {
                if (user.getOrganizations().length > 0) {
                    App.setCurrentOrganization(user.getOrganizations()[0]);
                    drawer.a(App.getCurrentOrganization().getId().longValue());

                    Toast.makeText(activity, activity.getString(R.string.msg_current_organization_removed,
                        App.getCurrentOrganization().getName()), Toast.LENGTH_LONG).show();

                    Intent menuIntent = new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(menuIntent);
                } else {
                    org.greenrobot.eventbus.c_2.a().d(new SitesSyncStarted());
                }
            } else {
                // Replaced with the instance from the fresh user, so later reads see its updated
                // fields.
                App.setCurrentOrganization(currentOrg);
            }
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
            offline = true;
        }
    }

    /**
     * Requires App.getCurrentOrganization() to be non-null, since its id is read here. The image
     * loader is registered before the header is built.
     */
    public final com.mikepenz.materialdrawer.j setupDrawer(Toolbar toolbar) {
        com.mikepenz.materialdrawer.d.b_2.a(new DrawerImageLoader(this));

        Drawable background = android.support.v4.content.c_2.a(activity, R.drawable.discharge_background);
        // MULTIPLY tints the background image with the primary color while keeping its shading.
        background.setColorFilter(android.support.v4.content.c_2.c(activity, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        drawer = new com.mikepenz.materialdrawer.b_2().a(activity).a(background).a(buildDrawerItems())
            .a(this::onOrganizationSelected).a(this::refreshUser).a();

        drawer.a(App.getCurrentOrganization().getId().longValue());
        drawer.a(App.getCurrentOrganization().getId().longValue());

        drawerResult = new com.mikepenz.materialdrawer.k().a(activity).a(toolbar).a(true).a(drawer, false).a(0L)
            .a(new com.mikepenz.materialdrawer.c.j().a(1L).a(R.string.fragment_sites).a(GoogleMaterial.a_2.gmd_map),
                new com.mikepenz.materialdrawer.c.j().a(2L).a(R.string.fragment_measurements).a(CommunityMaterial.a_2.cmd_chart_areaspline),
                new com.mikepenz.materialdrawer.c.g(),
                new com.mikepenz.materialdrawer.c.j().a(4L).a(R.string.action_settings).a(GoogleMaterial.a_2.gmd_settings).d(false),
                new com.mikepenz.materialdrawer.c.j().a(5L).a(R.string.action_help).a(GoogleMaterial.a_2.gmd_help).d(false),
                new com.mikepenz.materialdrawer.c.j().a(6L).a(R.string.action_feedback).a(CommunityMaterial.a_2.cmd_message_alert).d(false),
                new com.mikepenz.materialdrawer.c.j().a(7L).a(R.string.action_about).a(GoogleMaterial.a_2.gmd_info).d(false)
            ).b(true).d();

        // Links the drawer's open and close state to the toolbar's navigation button.
        android.support.v7.app.b_2 toggle = new android.support.v7.app.b_2(activity, drawerResult.b(), toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerResult.a(toggle);
        toggle.a();

        return drawerResult;
    }
}
