package ch.dorvovel.discharge.ui.sites;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.LocationEvent;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.ui.helpers.Notifier;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

/**
 * Dialog for picking a site's coordinates, either on the map or by typing them. The chosen
 * position leaves the dialog only as a LocationEvent built in onSelectClicked, and only after both
 * fields validate.
 */
public final class SiteLocationFragment extends DialogFragment
    implements TextWatcher, TextView.OnEditorActionListener, OnMapReadyCallback {

  /**
   * Creates a new instance of {@link SiteLocationFragment}.
   *
   * @param site selected site
   * @return {@link SiteLocationFragment}.
   */
  public static SiteLocationFragment newInstance(Site site) {
    // The keys "latitude", "longitude" and "name" must match the ones read back in
    // onCreate(Bundle). The site and its location must be non-null.
    SiteLocationFragment fragment = new SiteLocationFragment();
    Bundle args = new Bundle();
    args.putDouble("latitude", site.getLocation().getLatitude());
    args.putDouble("longitude", site.getLocation().getLongitude());
    args.putString("name", site.getName());
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Callback to be called when the user selected a new position for the marker.
   *
   * @param latLng new location
   */
  private void updateCoordinates(LatLng latLng) {
    // Each picked position goes to the model, both text fields and the marker together. Setting
    // the text triggers onTextChanged, which re-parses these strings. Locale.US keeps a dot
    // separator that Double.parseDouble accepts: 47.1234567 becomes "47.1234567", not
    // "47,1234567".
    location.setLatitude(latLng.latitude);
    location.setLongitude(latLng.longitude);

    latitudeInput.setText(String.format(Locale.US, "%.7f", latLng.latitude));
    longitudeInput.setText(String.format(Locale.US, "%.7f", latLng.longitude));
    marker.setPosition(latLng);
  }

  /**
   * A field that fails to parse keeps 999, which is outside both ranges, so it is reported as
   * invalid. The location changes only when both values are valid, so it never holds a
   * half-updated pair.
   */
  private boolean validateInputs() {
    double latitude = 999;
    double longitude = 999;
    try {
      latitude = Double.parseDouble(latitudeInput.getText()
          .toString());
    } catch (NumberFormatException ignored) { }
    try {
      longitude = Double.parseDouble(longitudeInput.getText()
          .toString());
    } catch (NumberFormatException ignored) { }

    boolean isLatitudeValid = latitude >= -90 && latitude <= 90;
    boolean isLongitudeValid = longitude >= -180 && longitude <= 180;

    if (isLatitudeValid && isLongitudeValid){
      location.setLatitude(latitude);
      location.setLongitude(longitude);
    }

    latitudeLayout.setError(isLatitudeValid ? null : getString(R.string.site_location_error_latitude));
    longitudeLayout.setError(isLongitudeValid ? null : getString(R.string.site_location_error_longitude));

    latitudeLayout.setErrorEnabled(!isLatitudeValid);
    longitudeLayout.setErrorEnabled(!isLongitudeValid);
    selectButton.setEnabled(isLatitudeValid && isLongitudeValid);

    return isLatitudeValid && isLongitudeValid;
  }

  /**
   * Listens to the user input in the 'text fields' and updates {@link #location}.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  /**
   * Validation runs on every keystroke, so the error hints and the select button follow the text
   * at once.
   */
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    validateInputs();
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }

  /**
   * Triggered when the user manually validates the entered coordinates by pressing the 'search'
   * button of his input method. It will move the marker on the map and hide the keyboard. Regular
   * updates on input are handled by
   * {@link #onTextChanged(CharSequence, int, int, int)}.
   */
  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the search action is handled. The marker moves only for valid input once the map is
    // ready; map and marker are both assigned in onMapReady. The keyboard is hidden even when the
    // input is invalid. Returning false leaves the action unconsumed.
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      if (validateInputs() && map != null) {
        marker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
        map.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
      }
      v.clearFocus();
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      return false;
    }
    return false;
  }

  /**
   * Callback to be called when the user presses the 'center on my location' button on the map. This
   * will move the {@code marker} to match the current location and will update the text fields.
   *
   * @return always {@code false}, so the map still performs its default behaviour.
   */
  private boolean centerOnCurrentLocation() {
    // Without a current position only a notice is shown; the fields and marker stay unchanged.
    if (map.getMyLocation() == null) {
      Notifier.showInfo(getView(), R.string.msg_location_unknown_short);
    } else {
      updateCoordinates(new LatLng(map.getMyLocation().getLatitude(),
          map.getMyLocation().getLongitude()));
    }
    return false;
  }

  private void onSelectClicked(View view) {
    // Validation runs again here, so an out-of-range pair is never sent even if the button state
    // lags.
    if (validateInputs()) {
      org.greenrobot.eventbus.EventBus.getDefault().postSticky(new LocationEvent(location));
      dismiss();
    }
  }

  private void onCancelClicked(View view) {
    dismiss();
  }

  /**
   * Views are assigned in onCreateView. map and marker stay null until onMapReady.
   */
  private EditText latitudeInput;
  private TextInputLayout latitudeLayout;
  private EditText longitudeInput;
  private TextInputLayout longitudeLayout;

  private Button cancelButton;
  private Button selectButton;

  private String siteName;
  private Location location;
  private GoogleMap map;
  private Marker marker;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_site_location, container);

    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
    // Exactly (0, 0) is treated as no known position and shows the whole world at zoom 0. Any
    // other position opens at zoom 16.
    int zoom = latLng.latitude == 0 && latLng.longitude == 0 ? 0 : 16;

    SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
        .camera(CameraPosition.fromLatLngZoom(latLng, zoom))
        .zoomControlsEnabled(true));

    getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
    // onMapReady runs later, so the marker and map listeners do not exist yet when the fields
    // below are filled.
    mapFragment.getMapAsync(this);

    latitudeInput = v.findViewById(R.id.latitude);
    longitudeInput = v.findViewById(R.id.longitude);
    // location must already exist here, which needs the arguments written by newInstance.
    latitudeInput.setText(String.format(Locale.US, "%.7f", location.getLatitude()));
    longitudeInput.setText(String.format(Locale.US, "%.7f", location.getLongitude()));

    latitudeInput.setOnEditorActionListener(this);
    longitudeInput.setOnEditorActionListener(this);
    // Watchers are added only after the initial text is set. validateInputs uses the layouts and
    // select button looked up below, which are still null at this point.
    latitudeInput.addTextChangedListener(this);
    longitudeInput.addTextChangedListener(this);

    latitudeLayout = v.findViewById(R.id.latitude_til);
    longitudeLayout = v.findViewById(R.id.longitude_til);

    cancelButton = v.findViewById(R.id.btn_cancel);
    selectButton = v.findViewById(R.id.btn_select);

    cancelButton.setOnClickListener(this::onCancelClicked);
    selectButton.setOnClickListener(this::onSelectClicked);

    return v;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    // Rebuilds the location from the values stored by newInstance.
    Bundle args = getArguments();
    if (args != null) {
      location = new Location("");
      location.setLatitude(args.getDouble("latitude"));
      location.setLongitude(args.getDouble("longitude"));
      siteName = args.getString("name");
    }
  }

  /**
   * This callback triggers when there is a map ready to be used. This is where new markers should
   * be added, the camera should be moved, custom UI should be set up or any listeners should be
   * registered. Without a map, the fragment does only serve to select a location.
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {
    this.map = googleMap;

    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
    // The marker has to exist before the listeners below, because updateCoordinates moves it.
    marker = map.addMarker(new MarkerOptions()
        .position(latLng)
        .title(siteName));

    PackageManager packageManager = getActivity().getPackageManager();
    boolean hasGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);
    boolean hasPermission =
        android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
    // The call below runs only when the device reports location support and ACCESS_FINE_LOCATION
    // is granted.
    if (hasGps && hasPermission) {
      map.setMyLocationEnabled(true);
    }

    // Both overloads send the picked position through updateCoordinates, keeping the fields and
    // marker in sync.
    map.setOnMapClickListener(this::updateCoordinates);
    map.setOnMapLongClickListener(this::updateCoordinates);
    map.setOnMyLocationButtonClickListener(this::centerOnCurrentLocation);
  }
}
