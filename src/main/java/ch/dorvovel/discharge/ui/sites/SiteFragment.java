/*
 * Shows and edits one site's name, location, type flags, channel profile, video resolution,
 * calibration markers and picture, writing each edit straight into a shared Site object. The site
 * comes from App.getCurrentSite() in onCreate and is swapped by SiteSelected events, after which
 * setupViews rebinds the views; onResume also calls setupViews. Text fields commit their values
 * when they lose focus, check boxes and radio buttons when they change, and saveSite validates and
 * writes the picture before marking the site unsynced. A Google Play location client, connected in
 * onResume once location permission is held and disconnected in onPause, feeds the distance and
 * bearing to the site. The event bus handlers receive events only between onStart and onStop.
 */
package ch.dorvovel.discharge.ui.sites;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.binding.SiteDetailsBinding;
import ch.dorvovel.discharge.event.LocationEvent;
import ch.dorvovel.discharge.event.SiteSelected;
import ch.dorvovel.discharge.model.Profile;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.helpers.FreeProfileDialog;
import ch.dorvovel.discharge.ui.helpers.Notifier;
import ch.dorvovel.discharge.ui.helpers.ProfilePictureFragment;

import com.google.android.gms.location.LocationRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class SiteFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, Target, com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {


    /**
     * Package-private, like site and editable, because ResolutionSelectedListener reads these
     * fields directly; assigned in onCreateView.
     */
    SiteDetailsBinding binding;
    /**
     * Every handler mutates this object in place, and binding.setSite refreshes the views from it.
     */
    Site site;
    /**
     * Decides whether the picture fragment is created, whether resolution changes are accepted
     * and, together with location permission, whether the soil icon is shown.
     */
    boolean editable;
    /**
     * Built once in onCreate; connected in onResume or after permission is granted, and
     * disconnected in onPause.
     */
    private com.google.android.gms.common.api.GoogleApiClient locationClient;
    /**
     * Stays null for read-only sites, so onBitmapLoaded and saveSite do no picture work for them.
     */
    private ProfilePictureFragment pictureFragment;


    /**
     * The flag is read back from the arguments in onCreate(Bundle). Without arguments, editable stays
     * false.
     */
    public static SiteFragment newInstance(boolean editable) {
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        SiteFragment fragment = new SiteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The ArrayAdapter keeps the same list object, so adding the site's own value after the
     * adapter is built still shows it. For example, a site at 540 that is missing from the array
     * gets "540p" appended, and indexOf then never returns -1.
     */
    private void setupViews() {
        ArrayList<String> videoResolutions = new ArrayList<>(
                Arrays.asList(getResources().getStringArray(R.array.video_resolutions)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getContext(), R.layout.spinner_item_resolution, R.id.text1, videoResolutions);
        String currentResolution = site.getVideoResolution() + "p";
        if (!videoResolutions.contains(currentResolution)) videoResolutions.add(currentResolution);
        binding.spinnerSiteType.setAdapter(adapter);
        binding.spinnerSiteType.setSelection(videoResolutions.indexOf(currentResolution));
        // A new listener replaces the previous one on every call.
        binding.spinnerSiteType.setOnItemSelectedListener(new ResolutionSelectedListener(this));
        binding.setEditable(editable);
        binding.setSite(site);
        updateProfileText();
        updateMarkers();
    }

    /**
     * Builds a path such as <app pictures dir>/ORG_<organization id>/<sanitized site name>.jpg and
     * creates the organization directory, but not the file itself. Two sites whose names sanitize
     * to the same string share one file.
     */
    private File getImageFile() {
        File picture = new File(
                getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "ORG_" + App.getCurrentOrganization().getId()
                        + File.separator + android.support.util.DischargeUtils.sanitizeFileName(site.getName()) + ".jpg");
        picture.getParentFile().mkdirs();
        return picture;
    }

    private void requestLocationPermission(View view) {
        // Request code 1 must match the check in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    private void updateProfileText() {
        // The free parameters count two to a point, so an array of 10 values reports 5 points.
        binding.inputProfileFreeParams.setText(
                site.isProfileFreeValid() ? getActivity().getString(
                        R.string.profile_free_points_defined, site.getProfile().getFreeParams().length / 2)
                        : getActivity().getString(R.string.profile_free_points_undefined)
        );
    }

    private void updateMarkers() {
        StringBuilder sb = new StringBuilder();
        // The array holds all x values, then all y values, then all z values. With 2 markers,
        // [x1,x2,y1,y2,z1,z2] places marker 1 at indices 0, 2 and 4.
        float[] coordinates = site.getMarkersCoordinates();
        // Values beyond a multiple of three are ignored; 7 values give 2 markers.
        int markersNumber = coordinates.length / 3;
        if (markersNumber == 0) {
            binding.inputSiteDirection.setText(getActivity().getString(R.string.site_markers_undefined));
        } else {
            binding.inputSiteDirection.setText(getActivity().getString(R.string.site_markers_defined, markersNumber));
        }
        // Each column width is the longest %.3f rendering seen so far. For x values 1.5 and
        // -12.25, the renderings "1.500" and "-12.250" make lx 7.
        int lx = 0, ly = 0, lz = 0;
        String format = "%d   x:%6.3f y:%6.3f z:%6.3f%s";
        for (int index = 0; index < markersNumber; index++) {
            lx = Math.max(String.format(Locale.US, "%.3f", coordinates[index]).length(), lx);
            ly = Math.max(String.format(Locale.US, "%.3f", coordinates[markersNumber + index]).length(), ly);
            lz = Math.max(String.format(Locale.US, "%.3f", coordinates[markersNumber * 2 + index]).length(), lz);
            // The doubled percent signs survive as single ones and yield, for example, "%d
            // x:%7.3f y:%6.3f z:%5.3f%s". The format from the last pass covers the widest values
            // of every column.
            format = String.format(Locale.US, "%%d   x:%%%d.3f y:%%%d.3f z:%%%d.3f%%s", lx, ly, lz);
        }
        for (int index = 0; index < markersNumber; index++) {
            sb.append(String.format(Locale.US, format,
                    index + 1,
                    coordinates[index],
                    coordinates[markersNumber + index],
                    coordinates[markersNumber * 2 + index],
                    (index < markersNumber - 1) ? "\n" : ""));
        }
        binding.textMarkersGeometry.setText(sb.toString());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        binding = SiteDetailsBinding.inflate(inflater);
        // Add listeners to content views
        binding.inputSiteName.setOnFocusChangeListener(this);
        binding.inputLocationDms.setOnTouchListener(this);
        // This field carries the distance and bearing text from onLocationChanged and starts as
        // unavailable until a location arrives.
        binding.inputProfileHeight.setText(R.string.site_direction_unavailable);
        boolean hasLocationPermission =
                getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                        (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED);
        // The soil icon shows only for a read-only site when the device lacks the location feature
        // or the permission is not granted.
        binding.iconSiteTypeSoil.setVisibility(!editable && !hasLocationPermission ? View.VISIBLE : View.GONE);
        binding.iconSiteTypeSoil.setOnClickListener(this);
        binding.iconSiteTypeWeather.setOnClickListener(this);
        binding.checkTypeDischarge.setOnCheckedChangeListener(this);
        binding.checkTypeWeather.setOnCheckedChangeListener(this);
        binding.checkTypeSoil.setOnCheckedChangeListener(this);
        binding.radioProfileRectangular.setOnCheckedChangeListener(this);
        binding.radioProfileTrapezoidal.setOnCheckedChangeListener(this);
        binding.radioProfileParabolic.setOnCheckedChangeListener(this);
        binding.radioProfileFree.setOnCheckedChangeListener(this);
        binding.inputProfileWidth.setOnFocusChangeListener(this);
        binding.inputProfileDepth.setOnFocusChangeListener(this);
        binding.inputProfileBottomWidth.setOnFocusChangeListener(this);
        binding.inputProfileRoughness.setOnFocusChangeListener(this);
        binding.iconProfileRoughnessHelp.setOnClickListener(this);
        binding.iconProfileStatus.setOnClickListener(this);
        binding.iconProfileInfo.setOnClickListener(this);
        binding.inputSiteDirection.setOnTouchListener(this);

        // Configure picture
        if (editable && pictureFragment == null) {
            pictureFragment = new ProfilePictureFragment();
            getChildFragmentManager().beginTransaction().add(R.id.profile_picture_holder, pictureFragment, "ProfilePictureFragment").commitNow();
            // Picasso delivers the bitmap through this fragment's Target methods, onBitmapLoaded
            // and onBitmapFailed.
            Picasso.with(getContext()).load(site.getImage()).into(this);
        }

        return binding.getRoot();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 123 matches the startActivityForResult call in onTouch. The result code is not
        // checked, so any returned data that carries markersGeometry replaces the markers.
        if (requestCode == 123) {
            if (data != null) {
                if (data.hasExtra("markersGeometry")) {
                    site.setMarkersMeasurements(data.getFloatArrayExtra("markersGeometry"));
                    updateMarkers();
                }
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, as from a cancelled request, counts as denied.
            boolean permissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            binding.iconSiteTypeSoil.setVisibility(!editable && !permissionGranted ? View.VISIBLE : View.GONE);
            if (permissionGranted) {

                // Same connect guard as in onResume().
                if (!locationClient.isConnecting() && !locationClient.isConnected()) {
                    // Connect the client.
                    locationClient.connect();
                }
            }
        }
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The loaded image is written to the site's local file at full JPEG quality, and its path
        // is handed to the picture fragment. On an IOException the picture fragment gets no path.
        if (pictureFragment != null) {
            try {
                // Save the loaded picture to the site's image file
                final File file = getImageFile();
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
                pictureFragment.setImagePath(file.getPath());
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        String direction = getActivity().getString(R.string.site_direction_unavailable);
        // A null location, which can come from onConnected(Bundle), shows the "unavailable" text.
        if (location != null) {
            // Distance and bearing run from the device to the site, are formatted by
            // DischargeUtils and are joined with ", ".
            direction = android.support.util.DischargeUtils.formatDistance(location.distanceTo(site.getLocation())) + ", "
                    + android.support.util.DischargeUtils.formatBearing(location.bearingTo(site.getLocation()));
        }
        binding.inputProfileHeight.setText(direction);
    }

    // Create a GoogleApiClient instance
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps any client built earlier on this instance.
        if (locationClient == null) {
            locationClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(com.google.android.gms.location.LocationServices.API)
                    .build();
        }
        if (getArguments() != null) editable = getArguments().getBoolean("editable");
        // The site comes from the app-wide current site; updateSite may replace it later.
        site = App.getCurrentSite();
    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // Returns before touching binding when isAdded() is false.
        if (!isAdded()) return;
        // This shows the icon whatever the value of editable.
        binding.iconSiteTypeSoil.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false without saving when validation fails or a changed picture cannot be written.
     * The roughness range 20 to 100 inclusive is the same one onFocusChange flags.
     */
    public final boolean saveSite() {
        // When the root view takes focus, the edited field loses it, and onFocusChange writes its
        // text into the site before the checks below read it.
        getView().requestFocus();
        if (site.getName().isEmpty()) {
            Notifier.showInfo(getView(), R.string.msg_site_name_required);
            binding.inputSiteName.requestFocus();
            return false;
        }
        // The check applies only to discharge sites: 19.5 fails, while 20 and 100 pass. No message
        // is shown here; only the focus moves.
        if (site.typeDischarge() && (site.getProfile().getRoughness() < 20 || site.getProfile().getRoughness() > 100)) {
            binding.inputProfileRoughness.requestFocus();
            return false;
        }
        // Non-discharge sites lose their profile, and checking discharge again later creates a
        // fresh rectangular one in onCheckedChanged.
        if (!site.typeDischarge()) site.setProfile(null);
        // Save the picture
        if (pictureFragment != null && pictureFragment.isImageChanged()) {
            Bitmap bitmap = pictureFragment.getCroppedBitmap(1000, 500);
            if (bitmap != null) {
                try {
                    final File file = getImageFile();
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        // A false return from compress becomes an IOException, so both kinds of
                        // failure reach the same error message and the method returns false.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)) {
                            throw new IOException("JPEG compression failed");
                        }
                    }
                    Uri uri = Uri.fromFile(file);
                    site.setImage(uri.toString());
                    // The file path stays the same while its content changes, so Picasso's cached
                    // entry for that URI is dropped and the new picture loads.
                    Picasso.with(getContext()).invalidate(uri.toString());
                } catch (IOException e) {
                    Notifier.showError(getView(), R.string.msg_take_photo_cannot_create_file);
                    return false;
                }
            } else if (site.getImage() != null && !site.getImage().equals("deleted")) {
                site.setImage("deleted");
                site.save();
            }
        }

        // Every successful save marks the site unsynced, even when nothing changed.
        site.setSynced(false);
        return true;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        if (!isAdded()) return;
        // Same removal call that onPause() makes before disconnecting.
        com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The focused field loses focus, so its pending text reaches the site in onFocusChange.
        getView().requestFocus();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop(). The @Subscribe handlers only receive events between
        // the two.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        // Unregistering comes before super.onStop(), the reverse of the order in onStart.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onBitmapFailed(android.graphics.drawable.Drawable errorDrawable) {
    }

    @Override
    public final void onPrepareLoad(android.graphics.drawable.Drawable placeHolderDrawable) {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancelling the pending load stops onBitmapLoaded from running after the views are gone.
        Picasso.with(getContext()).cancelRequest(this);
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        // Callbacks can arrive after the fragment is detached, when getContext() and getActivity()
        // are unusable.
        if (!isAdded()) return;
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The last known location may be null; onLocationChanged then shows the unavailable
            // text.
            Location lastLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(locationClient);
            onLocationChanged(lastLocation);
            LocationRequest request = new LocationRequest();
            // Updates arrive about every 10 seconds and never faster than every 5 seconds, at high
            // accuracy.
            request.setInterval(10000L);
            request.setFastestInterval(5000L);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Taking focus commits any edited text field before the type changes.
        getView().requestFocus();
        // Only react when the checked state differs from the site's state
        switch (buttonView.getId()) {
            case R.id.type_weather:
                if (site.typeWeather() != isChecked) {
                    // The type is a bit mask: 1 for discharge, 2 for weather, 4 for soil. XOR
                    // flips one bit, so a type of 3 with weather unchecked becomes 3 ^ 2 = 1. A
                    // callback that reports a state the site already has returns without changing
                    // or rebinding anything.
                    site.setType(site.getType() ^ 2);
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.type_soil:
                if (site.typeSoil() != isChecked) {
                    site.setType(site.getType() ^ 4);
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.type_discharge:
                if (site.typeDischarge() != isChecked) {
                    site.setType(site.getType() ^ 1);
                    // A profile is created only when discharge is turned on and none exists.
                    if (isChecked && site.getProfile() == null) {
                        // Profile cannot be null
                        site.setProfile(new Profile(Profile.Type.RECTANGULAR));
                    }
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.profile_rectangle:
                // The radio button that loses its check also fires, with isChecked false, and is
                // ignored, so only the newly checked button sets the profile type.
                if (isChecked) {
                    site.getProfile().setType(Profile.Type.RECTANGULAR);
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.profile_trapezoid:
                if (isChecked) {
                    site.getProfile().setType(Profile.Type.TRAPEZOIDAL);
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.profile_parabolic:
                if (isChecked) {
                    site.getProfile().setType(Profile.Type.PARABOLIC);
                    binding.setSite(site);
                    break;
                }
                return;
            case R.id.profile_free:
                if (isChecked) {
                    site.getProfile().setType(Profile.Type.FREE);
                    binding.setSite(site);
                    break;
                }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.site_direction_help:

                // The checks run in order: location feature, permission, then Google Play services
                // connection. The first one that fails shows its message and stops.
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                    Notifier.showInfo(getView(), R.string.msg_location_no_location_feature);
                    break;
                }
                // Check location permission
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The rationale is offered when the permission was denied before, and its OK
                    // action asks again through requestLocationPermission.
                    if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        Snackbar snackbar = Notifier.InfoSnackbar.makeInfo(
                                getView(), R.string.msg_location_permission_rationale);
                        snackbar.setAction(android.R.string.ok,
                                v -> requestLocationPermission(v));
                        snackbar.show();
                    } else requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                    break;
                }
                // Check Google play services
                if (!locationClient.isConnected()) {
                    Notifier.showInfo(getView(), R.string.msg_location_no_google_play_services);
                    break;
                }
                break;
            case R.id.site_direction_map:
                // This builds, for example, "geo:0,0?q=46.5,7.4(My%20Site)". The name is encoded
                // so that characters such as spaces do not break the query.
                String geoUri = "geo:0,0?q=" + site.getLocation().getLatitude()
                        + "," + site.getLocation().getLongitude()
                        + "(" + Uri.encode(site.getName()) + ")";

                Uri uri = Uri.parse(geoUri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // The intent is limited to the Google Maps package, and the resolveActivity check
                // avoids starting an activity that is not installed.
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                } else {
                    Notifier.showInfo(binding.layoutSiteMain,
                            R.string.site_direction_map_unavailable);
                }
                break;
            case R.id.profile_free_help:
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.profile_free_points_edit_title)
                        .setMessage(R.string.profile_free_points_edit_message)
                        .setIcon(R.drawable.ic_profile_free_black_36dp)
                        .show();
                break;
            case R.id.profile_free_info:
                // The point dialog opens only for a valid free profile; otherwise a warning
                // explains that no points are defined.
                if (site.isProfileFreeValid()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FreeProfileDialog dialog = FreeProfileDialog.newInstance(site.getProfile().getFreeParams());
                    dialog.show(fragmentManager, "FreeProfileDialog");
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.profile_free_points_undefined_title)
                            .setMessage(R.string.profile_free_points_undefined_message)
                            .setIcon(R.drawable.ic_warning_black_24dp)
                            .show();
                }
                break;
            case R.id.profile_roughness_help:
                WebView webView = new WebView(getContext());
                // The roughness table is read as HTML from a raw resource and shown in a WebView
                // inside the dialog.
                String text = android.support.util.DischargeUtils.readRoughnessTable(getContext(), R.raw.roughness_table);
                webView.loadData(text, "text/html", "utf-8");
                new AlertDialog.Builder(getContext())
                        .setIcon(R.drawable.ic_blur_on_black_24dp)
                        .setTitle(R.string.profile_roughness_info_title)
                        .setView(webView)
                        .show();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText editText = (EditText) view;
            float value = 0;
            try {
                // Empty or unparsable text becomes 0, and each profile field is rewritten in
                // normalized form, so "3" shows as "3.0" and "abc" shows as "0.0".
                value = Float.parseFloat(editText.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            switch (view.getId()) {
                case R.id.site_name:
                    // The name is stored as typed, without the numeric parse.
                    site.setName(editText.getText().toString());
                    break;
                case R.id.profile_width:
                    editText.setText(String.valueOf(value));
                    site.getProfile().setWidth(value);
                    break;
                case R.id.profile_depth:
                    editText.setText(String.valueOf(value));
                    site.getProfile().setDepth(value);
                    break;
                case R.id.profile_bottom_width:
                    editText.setText(String.valueOf(value));
                    site.getProfile().setBottomWidth(value);
                    break;
                case R.id.profile_roughness:
                    editText.setText(String.valueOf(value));
                    site.getProfile().setRoughness(value);
                    // The error uses the same 20 to 100 inclusive range that saveSite enforces.
                    boolean error = value < 20 || value > 100;
                    binding.layoutProfileRoughness.setError(
                            error ? getString(R.string.profile_roughness_range_error) : null);
                    binding.layoutProfileRoughness.setErrorEnabled(error);
            }
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown when any registered view gains focus and hidden when it loses
        // focus.
        if (hasFocus) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onLocationSelected(LocationEvent event) {
        // Without a thread mode, this handler runs on the thread that posts the event, unlike
        // updateSite, which is forced to the main thread.
        site.setLocation(event.getLocation());
        binding.setSite(site);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch is consumed, so the view's own touch handling never runs, and the action
        // happens once on ACTION_UP instead of on both down and up.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        getView().requestFocus();
        switch (view.getId()) {
            case R.id.site_location:
                FragmentManager manager = getActivity().getSupportFragmentManager();
                SiteLocationFragment dialog = SiteLocationFragment.newInstance(site);
                dialog.show(manager, "SiteLocationDialog");
                return true;
            case R.id.site_markers:
                Intent intent = new Intent(getContext(), SiteCalibrationActivity.class);
                // The calibration activity receives the current measurements, and its result
                // returns under code 123 to onActivityResult.
                intent.putExtra("markersGeometry", site.getMarkersMeasurements());
                startActivityForResult(intent, 123);
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSite(SiteSelected event) {
        site = event.getSite();
        // Setup views
        setupViews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinding on every resume shows any change made to the site while the fragment was
        // paused.
        setupViews();
        boolean hasLocationPermission =
                getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                        (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED);
        if (hasLocationPermission) {
            if (!locationClient.isConnecting() && !locationClient.isConnected()) {
                // Connect the client.
                locationClient.connect();
            }
        }
    }

    @Override
    public final void onPause() {
        // Updates are removed before disconnecting, and nothing happens when the client never
        // connected.
        if (locationClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
            locationClient.disconnect();
        }
        super.onPause();
    }
}
