/*
 * Shows the current user's account screen: a collapsing app bar with the user image and a
 * stored-measurement count, plus an AccountDetailsFragment that holds the editable fields. The
 * floating action button toggles between entering edit mode and saving. Saving sends the user
 * through ApiClient and, when a new photo exists, also uploads it as JPEG; imageUri, shared by
 * both callbacks, decides which one hides the button's progress. Photos come from CameraActivity
 * once camera permission is granted, are scaled and rewritten in place, and tint the toolbar
 * scrims via Palette. The offline flag comes from the intent or the saved state and hides the
 * button.
 */
package ch.dorvovel.discharge.ui.auth;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.UserEvent;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.ui.SettingsActivity;
import ch.dorvovel.discharge.ui.helpers.HeaderView;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.desmond.squarecamera.CameraActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;
import com.reactiveandroid.query.Select;

import net.hockeyapp.android.FeedbackManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the app bar's offset listener in onCreate, so onOffsetChanged can show or hide the
 * toolbar header while the bar scrolls.
 */
public class AccountDetailsActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    @BindView(R.id.layout_main)
    CoordinatorLayout mainLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbarLayout;
    @BindView(R.id.app_bar)
    AppBarLayout appBar;

    /**
     * Both header views get the same name and count text, but only the toolbar header is toggled
     * on scroll.
     */
    @BindView(R.id.toolbar_header_view)
    protected HeaderView toolbarHeaderView;
    @BindView(R.id.float_header_view)
    protected HeaderView floatHeaderView;

    @BindView(R.id.image_camera)
    ImageView imageCamera;
    @BindView(R.id.image_user)
    ImageView imageUser;
    @BindView(R.id.fab_action)
    FloatingActionButton fab;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindColor(R.color.colorPrimary)
    int colorPrimary;
    @BindColor(R.color.colorPrimaryDark)
    int colorPrimaryDark;
    @BindDimen(R.dimen.app_bar_height)
    int appBarHeight;

    private AccountDetailsFragment fragment;
    /**
     * Starts as true, so when there is no saved state and no intent extras, or the extras lack the
     * key, the screen stays offline and the action button is hidden.
     */
    private boolean offline = true;
    /**
     * Tracks whether toolbarHeaderView is currently GONE, so visibility changes only when the
     * ratio crosses the fully collapsed point, not on every offset callback.
     */
    private boolean headerHidden = false;
    private Context context;
    /**
     * The same target instance is reused for every load of the user image, both in onCreate and on
     * back press.
     */
    private Target imageTarget = new PaletteImageTarget(this);
    /**
     * Set only after a photo is taken, and cleared by a back press or a successful upload. While
     * it is non-null, UpdateUserCallback leaves hiding the progress to UploadImageCallback.
     */
    private Uri imageUri;

    /**
     * Feeds the app bar behavior a pre-scroll of half the user image's measured height, so the bar
     * starts partly collapsed. The measured height is only known after layout, which is why
     * onCreate posts this call.
     */
    private void nudgeAppBar() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        behavior.onNestedPreScroll(mainLayout, appBar, null, 0, imageUser.getMeasuredHeight() / 2, new int[] {0, 0}, 0);
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // For example, verticalOffset = -150 and appBarLayout.getTotalScrollRange() = 300 give 0.5. Only exactly 1.0 shows the
        // toolbar header.
        float ratio = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

        // If getTotalScrollRange() is 0 with offset 0, the division 0f/0 gives NaN, both
        // comparisons are false, and nothing changes.
        if (ratio == 1.0f && headerHidden) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            headerHidden = !headerHidden;
        } else if (ratio < 1.0f && !headerHidden) {
            toolbarHeaderView.setVisibility(View.GONE);
            headerHidden = !headerHidden;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is used by both camera launches, from takePicture and from the permission
        // result.
        if (resultCode == RESULT_OK && requestCode == 0) {

            imageUri = data.getData();

            // The returned URI's path is treated as a local file path, both for decoding here and
            // for the upload later.
            Bitmap bitmap = BitmapFactory.decodeFile(imageUri.getPath());

            // Scales to exactly 512 by 512 pixels with filtering, whatever the original aspect
            // ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, 512, 512, true);

            FileOutputStream out;

            // Convert to JPEG and save to storage
            try {
                // Overwrites the captured file with the scaled JPEG at quality 90, so
                // onFabActionClick later uploads this smaller version.
                out = new FileOutputStream(new File(imageUri.getPath()));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (IOException e) {
            }

            // getMutedColor and getDarkMutedColor return the given theme colors when the palette
            // has no matching swatch.
            Palette palette = Palette.from(bitmap).generate();

            imageUser.setImageBitmap(bitmap);
            toolbarLayout.setContentScrimColor(palette.getMutedColor(colorPrimary));
            toolbarLayout.setStatusBarScrimColor(palette.getDarkMutedColor(colorPrimaryDark));
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back cancels editing instead of leaving. It drops the pending photo,
        // reloads the fields from settings, restores the edit icon, hides the camera image and
        // reloads the stored user image.
        if (fragment.isEditable()) {
            imageUri = null;
            fragment.reloadUser();
            fragment.setEditable(false);
            fab.setImageResource(R.drawable.ic_edit_white_24dp);
            imageCamera.setVisibility(View.GONE);
            Picasso.with(context).load(App.getCurrentUser().getImage()).into(imageTarget);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_details);

        context = this;

        // The toolbar is looked up directly here because the bound toolbar field is only filled by
        // ButterKnife.bind below.
        Toolbar myToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolBar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs the generated AccountDetailsActivity_ViewBinding, which fills the bound views,
        // colors and dimension, so no bound field may be used above this line.
        ButterKnife.bind(this);

        // Execute after height of app bar is determined
        appBar.post(() -> AccountDetailsActivity.this.nudgeAppBar());
        appBar.addOnOffsetChangedListener(this);

        int measurements = Select.from(DischargeMeasurement.class)
                .where("username=?", App.getCurrentUser().getUsername())
                .count();

        String measurementsText = null;
        // Counts the current username's stored measurements to pick the header text. 0 and 1 have
        // their own strings, while a count of 5, for example, uses the many string with 5 filled
        // in.
        if (measurements == 0) {
            measurementsText = getString(R.string.account_measurements_zero);
        } else if (measurements == 1) {
            measurementsText = getString(R.string.account_measurements_one);
        } else {
            measurementsText = getString(R.string.account_measurements_many, measurements);
        }

        toolbarHeaderView.setNameAndLastSeen(App.getCurrentUser().getUsername(), measurementsText);
        floatHeaderView.setNameAndLastSeen(App.getCurrentUser().getUsername(),  measurementsText);

        // Saved state wins over the intent, so a recreated activity keeps the mode it had.
        if (savedInstanceState != null) {
            offline = savedInstanceState.getBoolean("offline");
        } else if (getIntent().getExtras() != null) {
            offline = getIntent().getBooleanExtra("offline", true);
        }

        if (offline) {
            fab.setVisibility(View.GONE);

            Notifier.showInfo(mainLayout, R.string.msg_account_offline);
        }

        // After recreation the fragment manager already holds the fragment under this tag, so a
        // new non-editable instance is created only when none is found.
        fragment = (AccountDetailsFragment) getSupportFragmentManager().findFragmentByTag("AccountDetailsFragment");

        if (fragment == null) {
            // Create fragment
            fragment = AccountDetailsFragment.newInstance(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, "AccountDetailsFragment")
                    .commit();
        }

        // Assure we have the latest user image
        Picasso.with(context).load(App.getCurrentUser().getImage()).into(imageTarget);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @OnClick
    public void onFabActionClick() {
        if (!NetworkUtil.isSyncAllowed(this)) {
            Notifier.showInfo(mainLayout, R.string.msg_account_no_network);
        } else {
            // Saving runs only when the fragment is already editable and saveChanges accepts the
            // input. For example, an editable form with an invalid email makes saveChanges return
            // false, and the else branch just keeps edit mode on.
            if (fragment.isEditable() && fragment.saveChanges()) {

                // The button shows indeterminate progress until a callback calls hideProgress.
                fab.setIndeterminate(true);

                // Save user info back to server
                ApiClient.getInstance()
                        .getApiService()
                        .updateUser(App.getCurrentUser().getId(), App.getCurrentUser())
                        .enqueue(new UpdateUserCallback());

                // The user update and the image upload are enqueued independently, so either
                // response can arrive first.
                imageCamera.setVisibility(View.GONE);

                // Upload user image if new image was taken
                if (imageUri != null) {
                    File file = new File(imageUri.getPath());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);

                    ApiClient.getInstance()
                            .getApiService()
                            .uploadUserImage(App.getCurrentUser().getId(), requestFile)
                            .enqueue(new UploadImageCallback());
                }
            } else {
                // set fragment in edit mode
                fragment.setEditable(true);

                fab.setImageResource(R.drawable.ic_done_white_24dp);

                // Expands the app bar with animation so the camera image shown next is visible.
                appBar.setExpanded(true, true);

                imageCamera.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so in edit mode it cancels editing
        // rather than leaving the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        if (id == R.id.action_help) {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.discharge_help_page))));
            return true;
        }

        if (id == R.id.action_feedback) {
            FeedbackManager.showFeedbackActivity(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 8001 is the request code passed in takePicture. A grant here launches the camera the
            // same way takePicture's already-granted branch does.
            case 8001: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(this, CameraActivity.class);

                    startActivityForResult(intent, 0);
                }
                return;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the offline flag so onCreate can read it back before the intent on recreation.
        savedInstanceState.putBoolean("offline", offline);

        super.onSaveInstanceState(savedInstanceState);
    }

    @OnClick
    public void takePicture() {
        // Check for camera permission before launching the camera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    8001);
        } else {
            Intent intent = new Intent(this, CameraActivity.class);

            startActivityForResult(intent, 0);
        }
    }

    /**
     * Leaves fab.hideProgress() to UploadImageCallback whenever an image upload is also pending.
     */
    final class UpdateUserCallback implements Callback<JsonObject> {
        private AccountDetailsActivity activity;

        private UpdateUserCallback() {
            this.activity = AccountDetailsActivity.this;
        }

        @Override
        public final void onFailure(Call<JsonObject> call, Throwable t) {
            if (imageUri == null) {
                activity.fab.hideProgress();
            }

            Notifier.showError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t));
        }

        @Override
        public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (imageUri == null) {
                fab.hideProgress();
            }

            if (response.isSuccessful()) {

                // Hands the current user, which saveChanges already changed in place, back to
                // App.setCurrentUser.
                App.setCurrentUser(App.getCurrentUser());

                // Edit mode ends only on a successful response, so after a failure the form stays
                // editable and the user can save again.
                fragment.setEditable(false);

                fab.setImageResource(R.drawable.ic_edit_white_24dp);

                Notifier.showInfo(mainLayout, R.string.msg_account_update_success);

                // Notify subscribers about the user update
                EventBus.getDefault().post(new UserEvent(App.getCurrentUser()));
            } else {
                Notifier.showError(mainLayout, R.string.msg_account_update_failed);
            }
        }
    }

    /**
     * Always hides the button progress, because UpdateUserCallback skips that step whenever
     * imageUri is set.
     */
    final class UploadImageCallback implements Callback<JsonObject> {
        private AccountDetailsActivity activity;

        private UploadImageCallback() {
            this.activity = AccountDetailsActivity.this;
        }

        @Override
        public final void onFailure(Call<JsonObject> call, Throwable t) {
            activity.fab.hideProgress();

            Notifier.showError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t));
        }

        @Override
        public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            activity.fab.hideProgress();

            // A successful response without an "image" key is reported as a failed upload.
            if (response.isSuccessful() && response.body().has("image")) {
                // The photo is sent once; only a new one is sent with a later save.
                imageUri = null;

                // Update the stored user with the new image URL
                App.getCurrentUser().setImage(response.body().get("image").getAsString());

                // Passes the user back to App.setCurrentUser after its image URL has been replaced
                // with the one the server returned.
                App.setCurrentUser(App.getCurrentUser());

                Notifier.showInfo(mainLayout, R.string.msg_account_upload_image_success);
            } else {
                Notifier.showError(mainLayout, R.string.msg_account_upload_image_failed);
            }
        }
    }
}
