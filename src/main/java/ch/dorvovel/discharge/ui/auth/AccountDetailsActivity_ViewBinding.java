/*
 * Fills AccountDetailsActivity's bound views, two colors and one dimension from a root view, and
 * attaches click listeners to the camera image and the action button. findRequiredView and
 * findRequiredViewAsType throw when an id is missing, and the quoted field text names the field in
 * the error. unbind clears the fields and listeners and may run only once.
 */
package ch.dorvovel.discharge.ui.auth;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.ui.helpers.HeaderView;

import com.github.clans.fab.FloatingActionButton;

public class AccountDetailsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes it the guard that rejects a second call.
     */
    private AccountDetailsActivity target;

    /**
     * The two clickable views are kept so that unbind can remove the listeners set here.
     */
    private View imageCameraView;
    private View fabView;

    public AccountDetailsActivity_ViewBinding(AccountDetailsActivity accountDetailsActivity,
                                              View view) {
        this.target = accountDetailsActivity;

        accountDetailsActivity.mainLayout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.layout_main, "field 'mainLayout'",
                CoordinatorLayout.class);
        accountDetailsActivity.toolbar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
        accountDetailsActivity.toolbarLayout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.toolbar_layout, "field 'toolbarLayout'",
                CollapsingToolbarLayout.class);
        accountDetailsActivity.appBar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.app_bar, "field 'appBar'",
                AppBarLayout.class);
        accountDetailsActivity.toolbarHeaderView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.toolbar_header_view, "field 'toolbarHeaderView'",
                HeaderView.class);
        accountDetailsActivity.floatHeaderView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.float_header_view, "field 'floatHeaderView'",
                HeaderView.class);
        // A single lookup serves both the field and the click listener, so this uses
        // findRequiredView followed by castView instead of one typed lookup.
        View imageCamera = Utils.findRequiredView(view, R.id.image_camera, "field 'imageCamera' and method 'takePicture'");
        accountDetailsActivity.imageCamera = butterknife.internal.Utils.castView(imageCamera, R.id.image_camera, "field 'imageCamera'",
                ImageView.class);
        imageCameraView = imageCamera;
        imageCamera.setOnClickListener(new TakePictureClickListener(
                this, accountDetailsActivity));
        accountDetailsActivity.imageUser = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.image_user, "field 'imageUser'",
                ImageView.class);
        View fabAction = Utils.findRequiredView(view, R.id.fab_action, "field 'fab' and method 'onFabActionClick'");
        accountDetailsActivity.fab = butterknife.internal.Utils.castView(fabAction, R.id.fab_action, "field 'fab'",
                FloatingActionButton.class);
        fabView = fabAction;
        fabAction.setOnClickListener(new FabClickListener(
                this, accountDetailsActivity));
        accountDetailsActivity.progressBar = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'",
                ProgressBar.class);

        // Colors and the dimension come from the root view's context. getDimensionPixelSize
        // converts the dimension to whole pixels.
        Context context = view.getContext();
        Resources res = context.getResources();

        accountDetailsActivity.colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        accountDetailsActivity.colorPrimaryDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        accountDetailsActivity.appBarHeight = res.getDimensionPixelSize(R.dimen.app_bar_height);
    }

    @Override
    public void unbind() {
        AccountDetailsActivity target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields are nulled, so a repeated call fails the check
        // above.
        this.target = null;

        target.mainLayout = null;
        target.toolbar = null;
        target.toolbarLayout = null;
        target.appBar = null;
        target.toolbarHeaderView = null;
        target.floatHeaderView = null;
        target.imageCamera = null;
        target.imageUser = null;
        target.fab = null;
        target.progressBar = null;

        // Removing the listeners stops the views from calling into the activity after unbind.
        imageCameraView.setOnClickListener(null);
        imageCameraView = null;

        fabView.setOnClickListener(null);
        fabView = null;
    }
}
