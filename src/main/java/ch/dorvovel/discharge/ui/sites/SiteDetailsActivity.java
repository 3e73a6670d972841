/*
 * Shows the current site from App.getCurrentSite() with its title and image, and lets the user
 * edit, upload, refresh, delete it or record and send a short evaluation video. Menu actions start
 * Retrofit calls, and the inner callback classes report back by changing the shared site object,
 * the uploading, deleting and recording flags, and the spinner on the menu item. A site upload is
 * chained: its callback then deletes the remote image, uploads the local image file, or marks the
 * site synced. The video path runs from the camera permission, to a camera intent writing into a
 * cache file whose path survives recreation, to onActivityResult starting the upload and
 * onProgress filling a dialog that onPostResume shows.
 */
package ch.dorvovel.discharge.ui.sites;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.SiteSelected;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.network.ApiClient;
import ch.dorvovel.discharge.network.ProgressRequestBody;
import ch.dorvovel.discharge.network.response.ErrorResponse;
import ch.dorvovel.discharge.ui.collect.CollectActivity;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.measure.MeasureActivity;
import ch.dorvovel.discharge.util.NetworkUtil;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SiteDetailsActivity extends DrawerActivity implements ProgressRequestBody.ProgressListener {
  /**
   * Request codes that tell the camera result in onActivityResult and the camera permission answer
   * in onRequestPermissionsResult apart from other requests.
   */
  private static final int REQUEST_CAPTURE_VIDEO = 7001;
  private static final int REQUEST_RECORD_VIDEO_PERMISSION = 7002;

  @BindView(R.id.fab_collect)
  FloatingActionButton fabCollect;
  @BindView(R.id.fab_measure)
  FloatingActionButton fabMeasure;
  @BindColor(R.color.colorPrimary)
  int colorPrimary;
  @BindColor(R.color.colorPrimaryDark)
  int colorPrimaryDark;
  @BindView(R.id.layout_main)
  CoordinatorLayout mainLayout;
  @BindView(R.id.image_site)
  ImageView imageSite;
  @BindView(R.id.toolbar_layout)
  CollapsingToolbarLayout toolbarLayout;
  /**
   * The one Site every callback reads and changes in place; onCreate takes it from App and the
   * rest of the class expects it to be non-null.
   */
  Site site;

  /**
   * Local JPEG sent by the image upload step; UploadImageCallback deletes it after the server
   * accepts it.
   */
  private File imageFile;
  /**
   * Cache file the camera writes the video into; filePath holds its path so onSaveInstanceState
   * can keep it across recreation.
   */
  private File videoFile;
  private String filePath;
  /**
   * Both items come from findItem and stay null when the inflated menu has no such entry.
   */
  private MenuItem uploadMenuItem;
  private MenuItem deleteMenuItem;
  /**
   * Each flag is set when its operation starts and cleared in every callback outcome, so taps on
   * the menu item while it runs are ignored.
   */
  private boolean uploading;
  private boolean deleting;
  private boolean recording;
  /**
   * Set only while a video upload runs; onPostResume shows it and UploadVideoCallback dismisses it
   * and sets it back to null.
   */
  private ProgressDialog progressDialog;

  /**
   * Kept in a field so the Picasso target stays strongly reachable while the image loads into it.
   */
  Target siteImageTarget = new SiteImageTarget(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_site_details);
    // Binding has to run before the fab fields are used just below.
    ButterKnife.bind(this);

    // Put the site fragment into the fragment container
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, SiteFragment.newInstance(false)).commit();

    site = App.getCurrentSite();

    // Restores the capture path and its file, so a result that arrives after the activity was
    // recreated is still handled.
    if (savedInstanceState != null && savedInstanceState.containsKey("filePath")) {
      filePath = savedInstanceState.getString("filePath");
      if (filePath != null) videoFile = new File(filePath);
    }

    // Users who may not create measurements get neither the measure nor the collect button.
    if (site.getPermissions().canCreateMeasurements()) {
      fabMeasure.setVisibility(View.VISIBLE);
      fabCollect.setVisibility(View.VISIBLE);
    } else {
      fabMeasure.setVisibility(View.GONE);
      fabCollect.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Only site managers get the menu with the edit, upload and delete actions; with the other
    // menu both findItem calls can return null.
    if (site.getPermissions().canManageSites()) {
      getMenuInflater().inflate(R.menu.menu_site_details, menu);
    } else {
      getMenuInflater().inflate(R.menu.main, menu);
    }

    uploadMenuItem = menu.findItem(R.id.action_upload);
    deleteMenuItem = menu.findItem(R.id.action_delete);
    updateUploadMenuItem();

    return true;
  }

  /**
   * Called from onCreateOptionsMenu and onResume because either can run first; until the menu
   * exists there is nothing to update.
   */
  private void updateUploadMenuItem() {
    if (uploadMenuItem == null) {
      return;
    }
    // A synced site shows the done icon and a disabled item, and an unsynced one an enabled upload
    // icon.
    uploadMenuItem.setIcon(site.isSynced() ? R.drawable.ic_cloud_done_white_24dp: R.drawable.ic_cloud_upload_white_24dp);
    uploadMenuItem.setEnabled(!site.isSynced());
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.action_edit) {
      Intent intent = new Intent(this, SiteEditActivity.class);
      startActivity(intent);
      return true;
    } else if (id == R.id.action_upload) {
      // A second tap while an upload or refresh is running does nothing.
      if (uploading) return true;

      // A positive remote id means the server already has the site, so the user chooses between
      // pushing the local copy (updateSite) and discarding it by reloading from the server
      // (refreshSite). Otherwise the site is created remotely; create and update both end in
      // UploadSiteCallback.
      if (site.getRemoteId() > 0) {
        new AlertDialog.Builder(this)
            .setIcon(R.drawable.ic_cloud_upload_black_24dp)
            .setTitle(R.string.site_upload_title)
            .setMessage(R.string.site_upload_message)
            .setPositiveButton(R.string.site_upload_action_upload, (dialog, which) -> {
                  updateSite(item, dialog, which);
                }
            )
            .setNegativeButton(R.string.site_upload_action_discard, (dialog, which) -> {
              refreshSite(item, dialog, which);
            })
            .show();
      } else {
        uploading = true;
        setMenuItemLoading(true, item);

        Call<JsonObject> uploadSiteCall = ApiClient.getInstance().getApiService().uploadSite(site);
        uploadSiteCall.enqueue(new UploadSiteCallback());
      }
      return true;
    } else if (id == R.id.action_delete) {
      if (deleting) return true;
      // The message says whether the server copy is deleted too.
      int msgId = R.string.site_delete_message;
      if (site.getRemoteId() > 0) {
        msgId = R.string.site_delete_cloud_message;
      }

      new AlertDialog.Builder(this)
          .setMessage(msgId)
          .setIcon(R.drawable.ic_delete_black_36dp)
          .setTitle(getString(R.string.site_delete_title))
          .setPositiveButton(R.string.delete, (dialog, which) -> {
            deleteSite(item, dialog, which);
          })
          .setNegativeButton(R.string.cancel, null)
          .show();
      return true;
    } else if (id == R.id.action_send_video) {
      // Ignored while a recording or its upload is still in progress.
      if (!recording) {
        recordVideo();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Reuses the uploading flag and the upload item spinner, which RefreshSiteCallback clears again
   * on every outcome.
   */
  private void refreshSite(MenuItem item, DialogInterface dialog, int which) {
    uploading = true;
    setMenuItemLoading(true, item);

    Call<Site> getSiteCall = ApiClient.getInstance().getApiService().getSite(site.getRemoteId());
    getSiteCall.enqueue(new RefreshSiteCallback());
  }

  private void recordVideo() {
    // Nothing is recorded when syncing is not allowed, since the video is only useful once it has
    // been sent.
    if (!NetworkUtil.isSyncAllowed(this.getApplicationContext())) {
      Notifier.showInfo(mainLayout, R.string.msg_send_video_no_network);
      return;
    }

    // Without the camera permission, the request is made and this method returns;
    // onRequestPermissionsResult calls it again once the permission is granted.
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=  PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_RECORD_VIDEO_PERMISSION);
      return;
    }
    // Set before the file is created; the catch below, the cancel and error results and
    // UploadVideoCallback clear it again.
    recording = true;

    try {
      videoFile = File.createTempFile("site_video_", ".mp4", getExternalCacheDir());
      videoFile.deleteOnExit();
      filePath = videoFile.getPath();

      // The camera app gets a content URI from FileProvider for this authority, not a plain file
      // path, so it can write into the app's cache file.
      Uri videoUri = FileProvider.getUriForFile(this, "ch.dorvovel.discharge.fileprovider", videoFile);
      Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
      // Quality 1 asks for high quality and the duration limit is in seconds, so a clip is at most
      // 5 seconds long.
      intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
      intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);

      startActivityForResult(intent, REQUEST_CAPTURE_VIDEO);
    } catch (IOException ex) {
      Notifier.showError(mainLayout, R.string.msg_record_video_cannot_create_file);
      if (videoFile != null) {
        videoFile.delete();
      }
      recording = false;
      return;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the CAMERA permission is requested, so only its first result is checked; an empty
    // result array from an interrupted request is ignored.
    if (requestCode == REQUEST_RECORD_VIDEO_PERMISSION && grantResults.length > 0) {
      if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        recordVideo();
      } else {
        Notifier.showInfo(mainLayout, R.string.msg_record_video_failed);
      }
    }
  }

  /**
   * Sets the deleting flag and the spinner first; deleteSiteLocally closes the screen once it is
   * done.
   */
  private void deleteSite(MenuItem item, DialogInterface dialog, int which) {
    deleting = true;
    setMenuItemLoading(true, item);

    // A negative remote id means the server never had the site, so the local data is removed at
    // once and the flag and spinner are reset here rather than in DeleteSiteCallback.
    if (site.getRemoteId() < 0) {
      deleteSiteLocally();
      android.support.util.DischargeUtils.logEvent(this, "site_deleted");
      deleting = false;
      setMenuItemLoading(false, item);
    } else {
      Call<Void> deleteSiteCall = ApiClient.getInstance().getApiService().deleteSite(site.getRemoteId());
      deleteSiteCall.enqueue(new DeleteSiteCallback());
    }
  }

  /**
   * Builds the toast with the site name before the site is deleted, removes the files and then the
   * stored site, clears the current site and leaves through onBackPressed.
   */
  private void deleteSiteLocally() {
    Toast.makeText(getApplicationContext(), getString(R.string.msg_site_delete_success, site.getName()), Toast.LENGTH_LONG).show();

    site.deleteFiles();

    site.delete();

    App.setCurrentSite(null);
    onBackPressed();
  }

  /**
   * Sends the local copy over the existing remote record identified by getRemoteId().
   */
  private void updateSite(MenuItem item, DialogInterface dialog, int which) {
    uploading = true;
    setMenuItemLoading(true, item);
    Call<JsonObject> updateSiteCall = ApiClient.getInstance().getApiService().updateSite(site.getRemoteId(), site);
    updateSiteCall.enqueue(new UploadSiteCallback());
  }

  private void setMenuItemLoading(boolean loading, MenuItem item) {
    // A null item, as in the non-manager menu, is ignored.
    if (item == null) return;

    // A small white-tinted progress bar replaces the item's icon while it is set as the action
    // view; setting the action view to null restores the icon.
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.actionbar_refresh_progress, null);
    ProgressBar progressBar = view.findViewById(R.id.progress_bar);
    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    if (loading) {
      item.setActionView(view);
    } else {
      item.setActionView(null);
    }
  }

  @Override
  protected void onResume() {
    // Title and image are reloaded from the site on every resume, so changes made while another
    // activity was in front appear.
    updateUploadMenuItem();
    toolbarLayout.setTitle(site.getName());
    // Clears the old picture first so it does not stay on screen while Picasso loads the new one.
    imageSite.setImageBitmap(null);

    Picasso.with(this)
        .load(site.getImage())
        .into(siteImageTarget);

    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Null is stored when no recording was started, and onCreate then leaves videoFile unset.
    outState.putString("filePath", filePath);
    super.onSaveInstanceState(outState);
  }

  // Listener for uploading video file
  @Override
  public final void onProgress(long progress) {
    // Scaled by 1024 like the max set in onActivityResult, so progress 2,097,152 gives 2048 of a
    // 5120 max for a 5,242,880-byte file.
    progressDialog.setProgress((int) (progress/1024));
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The filePath check makes sure a video file exists for this result, including after
    // recreation, when onCreate restored it.
    if (requestCode == REQUEST_CAPTURE_VIDEO && filePath != null) {
      if (resultCode == Activity.RESULT_OK) {
        // The site name goes as a text part and the video as a body that calls onProgress on this
        // activity as it is written.
        ProgressRequestBody fileBody = new ProgressRequestBody(MediaType.parse("video/mp4"), videoFile, this);

        RequestBody siteName = RequestBody.create(MediaType.parse("text/plain"), site.getName());

        Call<JsonObject> uploadVideoCall = ApiClient.getInstance().getApiService().uploadSiteEvaluationVideo(siteName, fileBody);
        uploadVideoCall.enqueue(new UploadVideoCallback());

        // The dialog is only built here; onPostResume shows it once the activity is resumed again
        // after this result.
        progressDialog = new ProgressDialog(this);
        // The max is the file size in KB, integer division dropping the rest: 1,536,500 bytes
        // gives 1500.
        progressDialog.setMax((int) (videoFile.length() / 1024));
        progressDialog.setProgress(0);
        progressDialog.setProgressNumberFormat("%1d KB");
        progressDialog.setMessage(getString(R.string.msg_send_video_progress_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // The cancel button cancels the dialog, which runs the cancel listener below; the
        // cancelled call then ends in UploadVideoCallback.onFailure, which sees isCanceled().
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getText(R.string.cancel), this::cancelVideoUpload);
        progressDialog.setOnCancelListener((dialog) -> {
          uploadVideoCall.cancel();
        });

      } else if (resultCode == Activity.RESULT_CANCELED) {
        videoFile.delete();
        recording = false;
      } else {
        Notifier.showError(mainLayout, R.string.msg_record_video_failed);
        videoFile.delete();
        recording = false;
      }
    } else {
      // Results for other requests go to the base class.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // progressDialog is non-null only while a video upload runs, so it is shown again each time
    // the activity resumes during that upload.
    if (progressDialog != null) {
      progressDialog.show();
    }
  }

  private void cancelVideoUpload(final DialogInterface dialog, int which) {
      // Cancelling rather than dismissing runs the cancel listener, which cancels the upload call.
      progressDialog.cancel();
  }

  @Override
  public void onBackPressed() {
    // Instead of finishing, starts the activity for this action with CLEAR_TOP, so an instance of
    // it already in the task comes to the front and the activities above it, this one among them,
    // are closed.
    Intent intent = new Intent("ch.dorvovel.discharge.SITES").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Handles the answer to both the first upload and the update of a site and then starts the image
   * step if one is needed.
   */
  final class UploadSiteCallback implements Callback<JsonObject> {
    private SiteDetailsActivity activity;

    private UploadSiteCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      // A network failure resets the flag and spinner so the user can try again.
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);
      Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
          .show();
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      if (response.isSuccessful()) {
        // The site_id returned by the server becomes the remote id and is saved before the image
        // step, so a later upload takes the update path even if the image step fails.
        activity.site.setRemoteId(response.body().get("site_id").getAsLong());
        activity.site.save();
        android.support.util.DischargeUtils.logEvent(activity, "site_uploaded");

        String imagePath = activity.site.getImage();
        Call imageCall;
        Callback callback;

        if (imagePath != null && imagePath.equals("deleted")) {
          imageCall = ApiClient.getInstance()
              .getApiService()
              .deleteSiteImage(activity.site.getRemoteId());
          callback = new DeleteImageCallback();
        } else if (imagePath != null && imagePath.startsWith("file://") && new File(imagePath.substring(7)).exists()) {
          // Strip the "file://" prefix
          activity.imageFile = new File(imagePath.substring(7));

          RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), activity.imageFile);
          imageCall = ApiClient.getInstance()
              .getApiService()
              .uploadSiteImage(activity.site.getRemoteId(), fileBody);
          callback = new UploadImageCallback();
        } else {
          // Without a picture on disk, the site alone is uploaded
          activity.site.setSynced(true);
          activity.site.save();
          // uploadMenuItem is set here because the upload could only be started from that menu
          // item.
          activity.uploadMenuItem.setIcon(R.drawable.ic_cloud_done_white_24dp);
          activity.uploadMenuItem.setEnabled(false);
          activity.setMenuItemLoading(false, activity.uploadMenuItem);
          Notifier.showInfo(activity.mainLayout, activity.getString(R.string.msg_site_upload_success));
          activity.uploading = false;
          return;
        }

        // The uploading flag and spinner stay set until the image callback clears them.
        imageCall.enqueue(callback);
      } else {
        activity.uploading = false;
        activity.setMenuItemLoading(false, activity.uploadMenuItem);

        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        // A NOT_FND error code shows the not-found message and sets SitesFragment.needsSync; any
        // other error shows the message from the response with this fallback key.
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_site_upload_failed"))
              .show();
        }
      }
    }
  }

  /**
   * Replaces the local site data with the server copy when the user discards local changes.
   */
  final class RefreshSiteCallback implements Callback<Site> {
    private SiteDetailsActivity activity;

    private RefreshSiteCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<Site> call, Throwable t) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);
      Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
          .show();
    }

    @Override
    public final void onResponse(Call<Site> call, Response<Site> response) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);

      if (response.isSuccessful()) {
        Site serverSite = response.body();
        // The server copy is marked synced before the merge, so the local site ends up synced too.
        serverSite.setSynced(true);
        activity.site.update(serverSite);
        activity.uploadMenuItem.setIcon(R.drawable.ic_cloud_done_white_24dp);
        activity.uploadMenuItem.setEnabled(false);
        activity.toolbarLayout.setTitle(activity.site.getName());

        // Drops Picasso's cached copy for this image URL so a changed picture is fetched again.
        if (activity.site.getImage() != null) {
          Picasso.with(activity)
              .invalidate(activity.site.getImage());
        }

        Picasso.with(activity)
            .load(activity.site.getImage() != null ? activity.site.getImage() : "empty")
            .into(activity.siteImageTarget);

        // Posted as a sticky event so subscribers that register later still receive the refreshed
        // site.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new SiteSelected(activity.site));
      } else {
        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_site_refresh_failed"))
              .show();
        }
      }
    }
  }

  /**
   * On success the site is removed locally and the screen closes; on error the site stays.
   */
  final class DeleteSiteCallback implements Callback<Void> {
    private SiteDetailsActivity activity;

    private DeleteSiteCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<Void> call, Throwable t) {
      activity.deleting = false;
      activity.setMenuItemLoading(false, activity.deleteMenuItem);

      Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
          .show();
    }

    @Override
    public final void onResponse(Call<Void> call, Response<Void> response) {
      activity.deleting = false;
      activity.setMenuItemLoading(false, activity.deleteMenuItem);

      if (response.isSuccessful()) {
        // Local deletion only happens after the server has confirmed its own.
        android.support.util.DischargeUtils.logEvent(activity, "site_deleted");
        activity.deleteSiteLocally();
      } else {
        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_site_delete_failed"))
              .show();
        }
      }
    }
  }

  /**
   * Ends the upload chain after the site was sent and its local picture uploaded.
   */
  final class UploadImageCallback implements Callback<JsonObject> {
    private SiteDetailsActivity activity;

    private UploadImageCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);
      Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
          .show();
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);

      // Success also needs an "image" key; a successful body without it is handled like an error.
      // The returned value replaces the local file URI, and the local JPEG is deleted.
      if (response.isSuccessful() && response.body().has("image")) {
        activity.site.setImage(response.body().get("image").getAsString());
        activity.site.setSynced(true);
        activity.site.save();
        if (activity.imageFile != null) {
          activity.imageFile.delete();
        }
        activity.uploadMenuItem.setIcon(R.drawable.ic_cloud_done_white_24dp);
        activity.uploadMenuItem.setEnabled(false);
        Notifier.showInfo(activity.mainLayout, activity.getString(R.string.msg_site_upload_success));
      } else {
        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_send_photo_failed"))
              .show();
        }
      }
    }
  }

  /**
   * Ends the upload chain when the picture was removed locally; on success the site has no image
   * and is synced.
   */
  final class DeleteImageCallback implements Callback<Void> {
    private SiteDetailsActivity activity;

    private DeleteImageCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<Void> call, Throwable t) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);
      Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
          .show();
    }

    @Override
    public final void onResponse(Call<Void> call, Response<Void> response) {
      activity.uploading = false;
      activity.setMenuItemLoading(false, activity.uploadMenuItem);

      if (response.isSuccessful()) {
        // Clears the "deleted" value so the next upload does not delete the image again.
        activity.site.setImage(null);
        activity.site.setSynced(true);
        activity.site.save();
        activity.uploadMenuItem.setIcon(R.drawable.ic_cloud_done_white_24dp);
        activity.uploadMenuItem.setEnabled(false);
        Notifier.showInfo(activity.mainLayout, activity.getString(R.string.msg_site_upload_success));
      } else {
        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_site_delete_image_failed"))
              .show();
        }
      }
    }
  }

  /**
   * Every outcome ends the recording, closes and clears the progress dialog and deletes the temp
   * video; success shows nothing further.
   */
  final class UploadVideoCallback implements Callback<JsonObject> {
    private SiteDetailsActivity activity;

    private UploadVideoCallback() {
      activity = SiteDetailsActivity.this;
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
      activity.recording = false;
      activity.progressDialog.dismiss();
      activity.progressDialog = null;
      activity.videoFile.delete();

      // A cancelled upload gets an info message instead of an error.
      if (call.isCanceled()) {
        Notifier.showInfo(activity.mainLayout, R.string.msg_send_video_canceled);
      } else {
        Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getErrorMessage(activity, t))
            .show();
      }

    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
      activity.recording = false;
      activity.progressDialog.dismiss();
      activity.progressDialog = null;
      activity.videoFile.delete();

      if (!response.isSuccessful()) {
        ErrorResponse er = NetworkUtil.parseErrorResponse(response);
        if (er != null && "NOT_FND".equals(er.code)) {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, R.string.msg_site_not_found)
              .show();
          SitesFragment.needsSync = true;
        } else {
          Notifier.ErrorSnackbar.makeError(activity.mainLayout, NetworkUtil.getResponseErrorMessage(activity, response, "msg_send_video_failed"))
              .show();
        }
      }
    }
  }

  /**
   * Bound to the measure button. It opens MeasureActivity.
   */
  @OnClick(R.id.fab_measure)
  public void onFabMeasureClick(View view) {
    Intent intent = new Intent(this, MeasureActivity.class);
    startActivity(intent);
  }

  /**
   * Visible only to users who may create measurements, as decided in onCreate.
   */
  @OnClick(R.id.fab_collect)
  public void onFabCollectClick(View view) {
    Intent intent = new Intent(this, CollectActivity.class);
    startActivity(intent);
  }

}
