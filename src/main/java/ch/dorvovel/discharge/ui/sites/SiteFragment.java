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
import android.support.v4.app.i;
import android.support.v4.app.q;
import android.support.v7.app.m;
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

import com.g.a.ab;
import com.g.a.an;
import com.google.android.gms.location.LocationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.n;

/**
 * Shows the current site and lets the user edit it. It also listens for device location to show
 * the distance and bearing to the site.
 */
public class SiteFragment extends i
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, an, com.google.android.gms.common.api.e_2.b_2,
        com.google.android.gms.common.api.e_2.c_2, com.google.android.gms.location.b_2 {


    SiteDetailsBinding binding;
    Site site;
    boolean editable;
    private com.google.android.gms.common.api.e_2 locationClient;
    private ProfilePictureFragment pictureFragment;


    /**
     * The flag is read back from the arguments in a(Bundle). Without arguments, editable stays
     * false.
     */
    public static SiteFragment newInstance(boolean editable) {
        Bundle args = new Bundle();
        args.putBoolean("editable", editable);
        SiteFragment fragment = new SiteFragment();
        fragment.f(args);
        return fragment;
    }

    private void setupViews() {
        // The adapter wraps this same list, so a resolution appended below still shows up in the
        // spinner.
        ArrayList<String> videoResolutions = new ArrayList<>(
                Arrays.asList(o().getStringArray(R.array.video_resolutions)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                m(), R.layout.spinner_item_resolution, R.id.text1, videoResolutions);
        // A resolution of 540 becomes "540p". If it is not in the resource array, it is appended
        // so that indexOf never returns -1.
        String currentResolution = site.getVideoResolution() + "p";
        if (!videoResolutions.contains(currentResolution)) videoResolutions.add(currentResolution);
        binding.spinnerSiteType.setAdapter(adapter);
        binding.spinnerSiteType.setSelection(videoResolutions.indexOf(currentResolution));
        binding.spinnerSiteType.setOnItemSelectedListener(new ResolutionSelectedListener(this));
        binding.setEditable(editable);
        binding.setSite(site);
        updateProfileText();
        updateMarkers();
    }

    /**
     * Used both for loading and for saving, so a save overwrites the earlier picture of a site
     * with the same name in the same organization.
     */
    private File getImageFile() {
        File picture = new File(
                m().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "ORG_" + App.getCurrentOrganization().getId()
                        + File.separator + android.support.a.a_2.a(site.getName()) + ".jpg");
        // Creates the per-organization folder before any FileOutputStream opens the file.
        picture.getParentFile().mkdirs();
        return picture;
    }

    private void requestLocationPermission(View view) {
        a(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    private void updateProfileText() {
        binding.inputProfileFreeParams.setText(
                site.isProfileFreeValid() ? n().getString(
                        R.string.profile_free_points_defined, site.getProfile().getFreeParams().length / 2)
                        : n().getString(R.string.profile_free_points_undefined)
        );
    }

    /**
     * Coordinates are grouped by axis, not per marker. Two markers give [x1, x2, y1, y2, z1, z2].
     * Values beyond a multiple of 3 are ignored.
     */
    private void updateMarkers() {
        StringBuilder sb = new StringBuilder();
        float[] coordinates = site.getMarkersCoordinates();
        int markersNumber = coordinates.length / 3;
        if (markersNumber == 0) {
            binding.inputSiteDirection.setText(n().getString(R.string.site_markers_undefined));
        } else {
            binding.inputSiteDirection.setText(n().getString(R.string.site_markers_defined, markersNumber));
        }
        // Column widths are the longest formatted value per axis, so the columns line up. With
        // 12.345 as the widest x value, the width is 6 and the format uses "%6.3f".
        int lx = 0, ly = 0, lz = 0;
        String format = "%d   x:%6.3f y:%6.3f z:%6.3f%s";
        for (int index = 0; index < markersNumber; index++) {
            // Locale.US keeps '.' as the decimal mark, so measured lengths match the printed
            // values.
            lx = Math.max(String.format(Locale.US, "%.3f", coordinates[index]).length(), lx);
            ly = Math.max(String.format(Locale.US, "%.3f", coordinates[markersNumber + index]).length(), ly);
            lz = Math.max(String.format(Locale.US, "%.3f", coordinates[markersNumber * 2 + index]).length(), lz);
            // Rebuilt on every pass. Only the last pass, which has the overall maximum widths, is
            // used. "%%" survives as a literal "%".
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
    public final View a(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        binding = SiteDetailsBinding.inflate(inflater);
        // Add listeners to content views
        binding.inputSiteName.setOnFocusChangeListener(this);
        binding.inputLocationDms.setOnTouchListener(this);
        binding.inputProfileHeight.setText(R.string.site_direction_unavailable);
        // Location counts as available only when the device has the feature and fine location
        // permission is granted.
        boolean hasLocationPermission =
                n().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                        (android.support.v4.app.a_2.b(m(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED);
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
            q().a().a(R.id.profile_picture_holder, pictureFragment, "ProfilePictureFragment").c();
            ab.a(m()).a(site.getImage()).a(this);
        }

        return binding.getRoot();
    }

    @Override
    public final void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        // 123 is the request code used when SiteCalibrationActivity is started from onTouch. The
        // extra key must match the one put there.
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
    public final void a(int requestCode, int[] grantResults) {
        // 1 is the request code used by both permission requests in this class.
        if (requestCode == 1) {
            // An empty result counts as denied.
            boolean permissionGranted = grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            binding.iconSiteTypeSoil.setVisibility(!editable && !permissionGranted ? View.VISIBLE : View.GONE);
            if (permissionGranted) {

                // Same connect guard as in w().
                if (!locationClient.e() && !locationClient.d()) {
                    // Connect the client.
                    locationClient.b();
                }
            }
        }
    }

    /**
     * Writes the image loaded in the create step into the site's image file at full JPEG quality,
     * then hands its path to the picture fragment. An IOException leaves the picture unset without
     * notice.
     */
    @Override
    public final void a(Bitmap bitmap) {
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
    public final void a(Location location) {
        String direction = n().getString(R.string.site_direction_unavailable);
        // A null location, which can come from l(Bundle), shows the "unavailable" text.
        if (location != null) {
            direction = android.support.a.a_2.a(location.distanceTo(site.getLocation())) + ", "
                    + android.support.a.a_2.b(location.bearingTo(site.getLocation()));
        }
        binding.inputProfileHeight.setText(direction);
    }

    // Create a GoogleApiClient instance
    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Built only once, so recreating the view reuses the same client.
        if (locationClient == null) {
            locationClient = new com.google.android.gms.common.api.e_2.a_2(m())
                    .a((com.google.android.gms.common.api.e_2.b_2) this)
                    .a((com.google.android.gms.common.api.e_2.c_2) this)
                    .a(com.google.android.gms.location.c_2.a)
                    .a();
        }
        if (k() != null) editable = k().getBoolean("editable");
        site = App.getCurrentSite();
    }

    @Override
    public final void a(com.google.android.gms.common.b_2 result) {
        // Returns before touching binding when s() is false.
        if (!s()) return;
        binding.iconSiteTypeSoil.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false without saving when validation fails. The roughness range 20 to 100 inclusive
     * is the same one onFocusChange flags.
     */
    public final boolean saveSite() {
        // Requested first. A field that loses focus here copies its value into site through
        // onFocusChange before the checks read it.
        v().requestFocus();
        if (site.getName().isEmpty()) {
            Notifier.showInfo(v(), R.string.msg_site_name_required);
            binding.inputSiteName.requestFocus();
            return false;
        }
        if (site.getProfile().getRoughness() < 20 || site.getProfile().getRoughness() > 100) {
            // No message is shown here. The range error comes from onFocusChange.
            binding.inputProfileRoughness.requestFocus();
            return false;
        }
        // A site without the discharge type keeps no profile. onCheckedChanged creates a new one
        // if the type is set again.
        if (!site.typeDischarge()) site.setProfile(null);
        // Save the picture
        if (pictureFragment != null && pictureFragment.isPictureChanged()) {
            // A null picture means the picture was removed. The site image is then set to
            // "deleted" and saved right away, but only once.
            Bitmap bitmap = pictureFragment.getPicture(1000, 500);
            if (bitmap != null) {
                try {
                    final File file = getImageFile();
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    }
                    Uri uri = Uri.fromFile(file);
                    site.setImage(uri.toString());
                    ab.a(m()).b(uri.toString());
                } catch (IOException ignored) {}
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
    public final void d(int cause) {
        if (!s()) return;
        // Same removal call that x() makes before disconnecting.
        com.google.android.gms.location.c_2.b.a(locationClient, this);
    }

    @Override
    public final void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        v().requestFocus();
    }

    @Override
    public final void f() {
        super.f();
        // Must stay paired with the unregister in g(). The @n handlers only receive events between
        // the two.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public final void g() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.g();
    }

    @Override
    public final void g_() {
    }

    @Override
    public final void h() {
        super.h();
        ab.a(m()).a(this);
    }

    @Override
    public final void l(Bundle connectionHint) {
        if (!s()) return;
        // Permission is checked again, since the client can connect while permission is missing.
        if (android.support.v4.app.a_2.b(m(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location lastLocation = com.google.android.gms.location.c_2.b.a(locationClient);
            a(lastLocation);
            LocationRequest request = new LocationRequest();
            request.a(10000L);
            request.b(5000L);
            request.a(100);
            com.google.android.gms.location.c_2.b.a(locationClient, request, this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        v().requestFocus();
        // Only react when the checked state differs from the site's state
        switch (buttonView.getId()) {
            case R.id.type_weather:
                if (site.typeWeather() != isChecked) {
                    site.setType(site.getType() ^ 2);
                    // If setSite fires this listener again with the same state, the guard above
                    // makes that call do nothing.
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
                    if (isChecked && site.getProfile() == null) {
                        // Profile cannot be null
                        site.setProfile(new Profile(Profile.Type.RECTANGULAR));
                    }
                    binding.setSite(site);
                    break;
                }
                return;
            // Radio cases act only on the newly checked button. The button being unchecked is
            // ignored. These cases assume the profile is not null.
            case R.id.profile_rectangle:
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

                if (!n().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                    Notifier.showInfo(v(), R.string.msg_location_no_location_feature);
                    break;
                }
                // Check location permission
                if (android.support.v4.app.a_2.b(m(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // If this returns true, the rationale is shown first and the request happens
                    // from the snackbar button. Both paths use request code 1.
                    if (a("android.permission.ACCESS_FINE_LOCATION")) {
                        Notifier.InfoSnackbar snackbar = Notifier.InfoSnackbar.makeInfo(
                                v(), R.string.msg_location_permission_rationale);
                        snackbar.a(android.R.string.ok,
                                v -> requestLocationPermission(v));
                        snackbar.d();
                    } else a(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                    break;
                }
                // Check Google play services
                if (!locationClient.d()) {
                    Notifier.showInfo(v(), R.string.msg_location_no_google_play_services);
                    break;
                }
                break;
            case R.id.site_direction_map:
                // Builds a geo query with a label. The name is encoded so that spaces or
                // parentheses in it do not break the query.
                String geoUri = "geo:0,0?q=" + site.getLocation().getLatitude()
                        + "," + site.getLocation().getLongitude()
                        + "(" + Uri.encode(site.getName()) + ")";

                Uri uri = Uri.parse(geoUri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Checked first so a missing maps app shows a message instead of failing to start.
                if (mapIntent.resolveActivity(n().getPackageManager()) != null) {
                    a(mapIntent);
                } else {
                    Notifier.showInfo(binding.layoutSiteMain,
                            R.string.site_direction_map_unavailable);
                }
                break;
            case R.id.profile_free_help:
                new m.a_2(m())
                        .a(R.string.profile_free_points_edit_title)
                        .b(R.string.profile_free_points_edit_message)
                        .c(R.drawable.ic_profile_free_black_36dp)
                        .c();
                break;
            case R.id.profile_free_info:
                if (site.isProfileFreeValid()) {
                    q fragmentManager = n().c();
                    FreeProfileDialog dialog = FreeProfileDialog.newInstance(site.getProfile().getFreeParams());
                    dialog.a(fragmentManager, "FreeProfileDialog");
                } else {
                    new m.a_2(m())
                            .a(R.string.profile_free_points_undefined_title)
                            .b(R.string.profile_free_points_undefined_message)
                            .c(R.drawable.ic_warning_black_24dp)
                            .c();
                }
                break;
            case R.id.profile_roughness_help:
                WebView webView = new WebView(m());
                String text = android.support.a.a_2.a(m(), R.raw.roughness_table);
                webView.loadData(text, "text/html", "utf-8");
                new m.a_2(m())
                        .c(R.drawable.ic_blur_on_black_24dp)
                        .a(R.string.profile_roughness_info_title)
                        .b(webView)
                        .c();
        }
    }

    /**
     * Only registered on EditTexts, so the cast holds. Text that does not parse as a number
     * becomes 0.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            EditText editText = (EditText) view;
            float value = 0;
            try {
                value = Float.parseFloat(editText.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            switch (view.getId()) {
                case R.id.site_name:
                    site.setName(editText.getText().toString());
                    break;
                case R.id.profile_width:
                    // Numeric text is rewritten as parsed, so "3" shows as "3.0" and "abc" as
                    // "0.0".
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
                    // Out-of-range roughness is still stored. saveSite rejects it later.
                    boolean error = value < 20 || value > 100;
                    binding.layoutProfileRoughness.b(
                            error ? a(R.string.profile_roughness_range_error) : null);
                    binding.layoutProfileRoughness.b(error);
            }
        }
        InputMethodManager imm = (InputMethodManager) n().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @n
    public void onLocationSelected(LocationEvent event) {
        site.setLocation(event.getLocation());
        binding.setSite(site);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event is consumed so the field's own touch handling never runs. Only ACTION_UP
        // acts, so one tap opens one dialog or activity.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        v().requestFocus();
        switch (view.getId()) {
            case R.id.site_location:
                q manager = n().c();
                SiteLocationFragment dialog = SiteLocationFragment.newInstance(site);
                dialog.a(manager, "SiteLocationDialog");
                return true;
            case R.id.site_markers:
                Intent intent = new Intent(m(), SiteCalibrationActivity.class);
                intent.putExtra("markersGeometry", site.getMarkersMeasurements());
                startActivityForResult(intent, 123);
        }
        return true;
    }

    /**
     * Delivered on the main thread because it updates views.
     */
    @n(a = ThreadMode.MAIN)
    public void updateSite(SiteSelected event) {
        site = event.getSite();
        // Setup views
        setupViews();
    }

    @Override
    public final void w() {
        super.w();
        // Views are refreshed on every call, so edits made while away from this screen show up.
        setupViews();
        boolean hasLocationPermission =
                n().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) &&
                        (android.support.v4.app.a_2.b(m(), Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED);
        if (hasLocationPermission) {
            if (!locationClient.e() && !locationClient.d()) {
                // Connect the client.
                locationClient.b();
            }
        }
    }

    @Override
    public final void x() {
        // Updates are removed before disconnecting.
        if (locationClient.d()) {
            com.google.android.gms.location.c_2.b.a(locationClient, this);
            locationClient.c();
        }
        super.x();
    }
}
