/*
 * Holds one measuring site as a database row that also carries Gson annotations for JSON mapping:
 * identity, owning organizations and units, location, time zone, type flags, channel profile,
 * marker data, discharge curve and recording settings. Marker positions come from stored
 * coordinates when present; otherwise they are derived in memory from the stored measurements and
 * the profile width by a least-squares fit, and the result is cached until the marker data change.
 * Some setters act on files: renaming the site moves its measurements folder, and dropping a local
 * image deletes that image file. update copies another site field by field through those setters
 * and then saves, doing nothing when equals finds no difference. Measurement lists and permissions
 * are looked up on each call for the current user and organization held by App.
 */
package ch.dorvovel.discharge.model;

import android.location.Location;
import android.support.util.DischargeUtils;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.DischargeDatabase;
import ch.dorvovel.discharge.util.FloatArray;
import ch.dorvovel.discharge.util.LongArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.ConflictAction;
import com.reactiveandroid.annotation.Index;
import com.reactiveandroid.annotation.IndexGroup;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.reactiveandroid.annotation.Unique;
import com.reactiveandroid.query.Select;

import Jama.CholeskyDecomposition;
import Jama.Matrix;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The three index groups index remote id, organization ids and unit ids; unit_ids is the column
 * Unit.getSites matches against.
 */
@Table(database = DischargeDatabase.class,
        name = "sites",
        indexGroups = { @IndexGroup(groupNumber = 1, name = "remote_id"), @IndexGroup(groupNumber = 2, name = "organization_ids"), @IndexGroup(groupNumber = 3, name = "unit_ids") })
public class Site extends Model {
    // Local row key, which equals and hashCode leave out and which dischargeMeasurements and
    // measurements use to find linked rows.
    @PrimaryKey(name = "Id")
    private Long id;

    // Server-side id, named site_id in JSON; with the unique constraint set to REPLACE, saving a
    // row whose remote id already exists replaces the old row instead of failing.
    @SerializedName(value = "site_id")
    @Column(name = "remote_id")
    @Unique(onUniqueConflict = ConflictAction.REPLACE)
    @Index(indexGroups = 1)
    @Expose
    private Long remoteId;

    // Stored as a LongArray column; getOrganizationIds turns a null column into an empty array.
    @Column(name = "organization_ids")
    @Index(indexGroups = 2)
    @Expose
    private LongArray organizationIds;

    @Column(name = "unit_ids")
    @Index(indexGroups = 3)
    @Expose
    private LongArray unitIds;

    // Has no @Expose, unlike most fields here, yet equals compares it and update copies it.
    @Column(name = "synced")
    private boolean synced;

    @Column(name = "name")
    @Expose
    private String name;

    @Column(name = "image")
    @Expose
    private String image;

    @Column(name = "latitude")
    @Expose
    private double latitude;

    @Column(name = "longitude")
    @Expose
    private double longitude;

    // Time zone id, possibly null; getTimezone turns it into a TimeZone.
    @SerializedName(value = "timezone")
    @Column(name = "timezone")
    @Expose
    private String timezoneId;

    // Bit set of SiteType flags; the default 1 marks a discharge measurement site only.
    @Column(name = "type")
    @Expose
    private int type = 1;

    @Column(name = "profile")
    @Expose
    private Profile profile;

    // Raw marker input of GEOMETRY values, of which calculateMarkersCoordinates reads the first
    // ten: four pair distances, then up to six heights.
    @Column(name = "markers_measurements")
    @Expose
    private FloatArray markersMeasurements;

    // Stored coordinates; when present and non-empty they take precedence over computed ones.
    @Column(name = "markers_coordinates")
    @Expose
    private FloatArray markersCoordinates;

    @Column(name = "discharge_curve")
    @Expose
    private DischargeCurve dischargeCurve;

    @Column(name = "markers_descriptors")
    @Expose
    private MarkersDescriptors markersDescriptors = new MarkersDescriptors();

    @Column(name = "video_resolution")
    @Expose
    private int videoResolution = 1080;

    public Site() {
    }

    // Sets only the given fields; unit ids, profile and marker data stay null, which the getters
    // turn into empty arrays or empty strings.
    public Site(Long remoteId, Long[] organizationsIds, String name, double latitude, double longitude, int type) {
        setOrganizationIds(organizationsIds);
        this.remoteId = remoteId;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
    }

    public static final int MAX_MARKERS = 6;
    // 2 * 6 + 2 = 14, the exact length the measurements must have before coordinates can be
    // computed.
    public static final int GEOMETRY = 2 * MAX_MARKERS + 2;
    // Cache for computed coordinates, with no @Column; an empty array means not yet computed, and
    // setMarkersMeasurements, setMarkersCoordinates and update reset it.
    private float[] calculatedMarkersCoordinates = new float[0];

    // Returns the cache when filled; with no profile or measurements not exactly GEOMETRY long it
    // returns a fresh empty array without caching it, so a later call tries again.
    private float[] calculateMarkersCoordinates() {
        float[] mm = getMarkersMeasurements();
        if (calculatedMarkersCoordinates.length > 0)
            return calculatedMarkersCoordinates;
        if (profile == null || mm.length != GEOMETRY)
            return new float[0];
        // Four markers when the fifth and sixth heights (mm[8] and mm[9]) are both zero, otherwise
        // six.
        int axes = mm[8] == 0 && mm[9] == 0 ? 4 : 6;
        float[] l = new float[4];
        float[] h = new float[axes];
        final float d = profile.getWidth();
        System.arraycopy(mm, 0, l, 0, 4);
        System.arraycopy(mm, 4, h, 0, axes);
        // Laid out as a row of x values, then y, then z, each axes long: with four markers, x sits
        // at 0-3, y at 4-7 and z at 8-11.
        calculatedMarkersCoordinates = new float[3 * axes];
        // Rows of A express, in marker x values, the differences x1-x0, x3-x2, x3-x0 and x1-x2,
        // then the sums x0+x1 and x2+x3.
        double[][] MA = new double[][] { { -1., 1., 0., 0. }, { 0., 0., -1., 1. },
                { -1., 0., 0., 1. }, { 0., 1., -1., 0. },
                { 1., 1., 0., 0. }, { 0., 0., 1., 1. } };
        double[] Mb = new double[4];
        // Each y is the marker height plus half the profile width, positive for markers 0 and 1
        // and negated for markers 2 and 3; width 2 and h[0] = 1 give Mb[0] = 2.
        Mb[0] = h[0] + 0.5 * d;
        Mb[1] = h[1] + 0.5 * d;
        Mb[2] = -(h[2] + 0.5 * d);
        Mb[3] = -(h[3] + 0.5 * d);
        double[] MLsq = new double[6];
        // Horizontal gap from the pair distance and the y gap by Pythagoras: l[0] = 5 with a y gap
        // of 3 gives 4.
        MLsq[0] = Math.sqrt(l[0] * l[0] - (Mb[1] - Mb[0]) * (Mb[1] - Mb[0]));
        MLsq[1] = Math.sqrt(l[1] * l[1] - (Mb[3] - Mb[2]) * (Mb[3] - Mb[2]));
        MLsq[2] = Math.sqrt(l[2] * l[2] - (Mb[3] - Mb[0]) * (Mb[3] - Mb[0]));
        MLsq[3] = Math.sqrt(l[3] * l[3] - (Mb[1] - Mb[2]) * (Mb[1] - Mb[2]));
        // The sum equations are set to zero so each pair sits symmetric about x = 0; x1-x0 = 4
        // with x0+x1 = 0 gives x0 = -2 and x1 = 2.
        MLsq[4] = 0.;
        MLsq[5] = 0.;
        // positions of the first four markers fitted to the measured distances between marker pairs
        Matrix A = new Matrix(MA);
        Matrix b = new Matrix(Mb, 4);
        Matrix LS = new Matrix(MLsq, 6);
        // Least squares through the normal equations A^T A x = A^T LS; since the differences and
        // sums together fix all four x values, A^T A is symmetric positive definite, which
        // Cholesky needs.
        Matrix At = A.transpose();
        Matrix AtA = At.times(A);
        Matrix AtLS = At.times(LS);
        CholeskyDecomposition solver = new CholeskyDecomposition(AtA);
        Matrix x = solver.solve(AtLS);
        // The first four markers take the fitted x, the computed y and z = 0.
        for (int i = 0; i < 4; i++) {
            calculatedMarkersCoordinates[0 * axes + i] = (float) x.get(i, 0);
            calculatedMarkersCoordinates[1 * axes + i] = (float) Mb[i];
            calculatedMarkersCoordinates[2 * axes + i] = 0;
        }
        // Markers 4 and 5 are markers 0 and 1 shifted by a vector u of length |h[4]|
        // perpendicular, in the x-y plane, to the line from marker 0 to marker 1; both get z =
        // h[5].
        if (axes == 6) {
            float[] ut = new float[2];
            float[] u = new float[2];
            ut[0] = (calculatedMarkersCoordinates[0 * 6 + 1] - calculatedMarkersCoordinates[0 * 6 + 0]);
            ut[1] = (calculatedMarkersCoordinates[1 * 6 + 1] - calculatedMarkersCoordinates[1 * 6 + 0]);
            float uabs = (float) Math.sqrt(ut[0] * ut[0] + ut[1] * ut[1]);
            u[0] = h[4] * ut[1] / uabs;
            u[1] = -h[4] * ut[0] / uabs;
            // The flip makes u's y part point the same way as h[4]. Markers 0 and 1 at (-2, 2) and
            // (2, 2) with h[4] = 1 give ut = (4, 0) and u = (0, -1), flipped to (0, 1), so markers
            // 4 and 5 land at (-2, 3) and (2, 3).
            float us = Math.signum(u[1]);
            float ms = Math.signum(h[4]);
            if (us != ms) {
                u[0] = -u[0];
                u[1] = -u[1];
            }
            calculatedMarkersCoordinates[0 * 6 + 4] = calculatedMarkersCoordinates[0 * 6 + 0] + u[0];
            calculatedMarkersCoordinates[0 * 6 + 5] = calculatedMarkersCoordinates[0 * 6 + 1] + u[0];
            calculatedMarkersCoordinates[1 * 6 + 4] = calculatedMarkersCoordinates[1 * 6 + 0] + u[1];
            calculatedMarkersCoordinates[1 * 6 + 5] = calculatedMarkersCoordinates[1 * 6 + 1] + u[1];
            calculatedMarkersCoordinates[2 * 6 + 4] = calculatedMarkersCoordinates[2 * 6 + 5] = h[5];
        }
        return calculatedMarkersCoordinates;
    }

    // True only with the discharge flag, some stored or computable coordinates and a valid
    // profile; checking may fill the coordinate cache.
    public boolean canBeProcessed() {
        return typeDischarge() && getMarkersCoordinates().length > 0 && isProfileValid();
    }

    // Removes each discharge measurement's files first, then a local file: image and its parent
    // folder; File.delete leaves a folder that still holds files, and a malformed URI is ignored,
    // leaving the file.
    public void deleteFiles() {
        for (DischargeMeasurement dm : dischargeMeasurements()) {
            dm.deleteFiles();
        }
        if (getImage() != null && getImage().startsWith("file:")) {
            try {
                File file = new File(new URI(getImage()));
                file.delete();
                file.getParentFile().delete();
            }
            catch (URISyntaxException e) {
            }
        }
    }

    // Rows linked to this site's local id and the current user's username, newest first.
    public List<DischargeMeasurement> dischargeMeasurements() {
        return Select.from(DischargeMeasurement.class).where("Site=? AND username=?", getId(), App.getCurrentUser().getUsername()).orderBy("date DESC").fetch();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Site))
            return false;
        Site other = (Site) o;
        // Compares every persisted field except the local id; coordinates go through the getter,
        // so computed ones count too, and arrays compare by content.
        return DischargeUtils.objectsEqual(remoteId, other.remoteId) && Arrays.equals(getOrganizationIds(), other.getOrganizationIds()) && Arrays.equals(getUnitIds(), other.getUnitIds()) && DischargeUtils.objectsEqual(synced, other.synced) && DischargeUtils.objectsEqual(name, other.name) && DischargeUtils.objectsEqual(image, other.image) && DischargeUtils.objectsEqual(latitude, other.latitude) && DischargeUtils.objectsEqual(longitude, other.longitude) && DischargeUtils.objectsEqual(timezoneId, other.timezoneId) && DischargeUtils.objectsEqual(type, other.type) && DischargeUtils.objectsEqual(profile, other.profile) && Arrays.equals(getMarkersMeasurements(), other.getMarkersMeasurements()) && Arrays.equals(getMarkersCoordinates(), other.getMarkersCoordinates()) && DischargeUtils.objectsEqual(dischargeCurve, other.dischargeCurve) && DischargeUtils.objectsEqual(markersDescriptors, other.markersDescriptors) && DischargeUtils.objectsEqual(videoResolution, other.videoResolution);
    }

    public DischargeCurve getDischargeCurve() {
        return dischargeCurve;
    }

    public Long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Location getLocation() {
        // Built with an empty provider name; only latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    // Stored coordinates if any, else computed ones, else an empty array; callers test length 0
    // for no coordinates.
    public float[] getMarkersCoordinates() {
        if (markersCoordinates != null && markersCoordinates.values.length > 0)
            return markersCoordinates.values;
        return calculateMarkersCoordinates();
    }

    public MarkersDescriptors getMarkersDescriptors() {
        return markersDescriptors;
    }

    public float[] getMarkersMeasurements() {
        if (markersMeasurements != null)
            return markersMeasurements.values;
        return new float[0];
    }

    public String getName() {
        return name;
    }

    public Long[] getOrganizationIds() {
        if (organizationIds != null)
            return organizationIds.values;
        return new Long[0];
    }

    // Checks the site's units in order within the current organization and returns the first
    // non-null unit permissions, falling back to the organization's own.
    public Permissions getPermissions() {
        for (Long unitId : getUnitIds()) {
            Unit unit = App.getCurrentOrganization().findUnit(unitId);
            if (unit != null && unit.getPermissions() != null)
                return unit.getPermissions();
        }
        return App.getCurrentOrganization().getPermissions();
    }

    public Profile getProfile() {
        return profile;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public TimeZone getTimezone() {
        // No stored id gives the device's default zone; an id TimeZone does not recognise gives
        // GMT.
        return timezoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezoneId);
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public int getType() {
        return type;
    }

    public Long[] getUnitIds() {
        if (unitIds != null)
            return unitIds.values;
        return new Long[0];
    }

    public int getVideoResolution() {
        return videoResolution;
    }

    // Built from fields that equals compares, so equal sites hash alike; like equals, it leaves
    // out the local id, which an unsaved site lacks.
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{remoteId, name, latitude, longitude});
    }

    // Needs a free-type profile whose free parameters are at least 8 and even in count: 8 or 10
    // pass, 6 or 9 fail.
    public boolean isProfileFreeValid() {
        if (!profileFree())
            return false;
        float[] fp = profile.getFreeParams();
        return fp != null && fp.length >= 8 && fp.length % 2 == 0;
    }

    // A non-free profile is valid as soon as it exists; a free one also needs isProfileFreeValid.
    public boolean isProfileValid() {
        return profile != null && (!profileFree() || isProfileFreeValid());
    }

    public boolean isSynced() {
        return synced;
    }

    // Degrees, minutes and seconds are truncated, not rounded, with S or W for negative values and
    // N or E otherwise; latitude 7.75 and longitude -8.5 give 7°45'0"N 8°30'0"W.
    public String locationDMS() {
        Location l = getLocation();
        String result = "";
        double lat = l.getLatitude();
        double min;
        String direction = "";
        if (lat < 0) {
            direction = "S";
            lat = -lat;
        }
        else
            direction = "N";
        // Despite its name this is the fraction of a degree: times 60 gives minutes, and the
        // fraction of those times 60 gives seconds.
        double deg = lat % 1;
        result += String.valueOf((int) lat) + "°";
        min = deg * 60;
        result += String.valueOf((int) min) + "'";
        double sec = (min % 1) * 60;
        result += String.valueOf((int) sec) + "\"" + direction;
        result += " ";
        double lon = l.getLongitude();
        if (lon < 0) {
            direction = "W";
            lon = -lon;
        }
        else
            direction = "E";
        deg = lon % 1;
        result += String.valueOf((int) lon) + "°";
        min = deg * 60;
        result += String.valueOf((int) min) + "'";
        sec = (min % 1) * 60;
        result += String.valueOf((int) sec) + "\"" + direction;
        return result;
    }

    // Same filter and order as dischargeMeasurements, for Measurement rows.
    public List<Measurement> measurements() {
        return Select.from(Measurement.class).where("Site=? AND username=?", getId(), App.getCurrentUser().getUsername()).orderBy("date DESC").fetch();
    }

    // Profile values as display text, or an empty string without a profile.
    public String profileBottomWidth() {
        return profile == null ? "" : String.valueOf(profile.getBottomWidth());
    }

    public String profileDepth() {
        return profile == null ? "" : String.valueOf(profile.getDepth());
    }

    // Each profile type check is false when there is no profile.
    public boolean profileFree() {
        return profile != null && profile.getType() == Profile.Type.FREE;
    }

    public boolean profileParabolic() {
        return profile != null && profile.getType() == Profile.Type.PARABOLIC;
    }

    public boolean profileRectangular() {
        return profile != null && profile.getType() == Profile.Type.RECTANGULAR;
    }

    public String profileRoughness() {
        return profile == null ? "" : String.valueOf(profile.getRoughness());
    }

    public boolean profileTrapezoidal() {
        return profile != null && profile.getType() == Profile.Type.TRAPEZOIDAL;
    }

    public String profileWidth() {
        return profile == null ? "" : String.valueOf(profile.getWidth());
    }

    public void setDischargeCurve(DischargeCurve s) {
        dischargeCurve = s;
    }

    // Does nothing when unchanged; replacing a local file: image with a non-file value or null
    // deletes the old file and its folder, while replacing it with another file: image keeps the
    // old file.
    public void setImage(String image) {
        if (DischargeUtils.stringsEqual(image, getImage()))
            return;
        if (!(image != null && image.startsWith("file:")) && getImage() != null && getImage().startsWith("file:")) {
            try {
                File file = new File(new URI(getImage()));
                file.delete();
                file.getParentFile().delete();
            }
            catch (URISyntaxException e) {
            }
        }
        this.image = image;
    }

    public void setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    // A null array clears the stored coordinates, so getMarkersCoordinates falls back to computing
    // them.
    public void setMarkersCoordinates(float[] m) {
        markersCoordinates = m != null ? new FloatArray(m) : null;
        calculatedMarkersCoordinates = new float[0];
    }

    public void setMarkersDescriptors(MarkersDescriptors s) {
        markersDescriptors = s;
    }

    public void setMarkersMeasurements(float[] m) {
        markersMeasurements = m != null ? new FloatArray(m) : null;
        calculatedMarkersCoordinates = new float[0];
    }

    public void setName(String s) {
        if (DischargeUtils.stringsEqual(s, this.name))
            return;
        // the site's measurements folder follows its name
        File oldDir = new File(App.getMeasurementsFolder(), DischargeUtils.sanitizeFileName(this.name));
        File newDir = new File(App.getMeasurementsFolder(), DischargeUtils.sanitizeFileName(s));
        // The result of renameTo is not checked: if the move fails the name still changes, and
        // with no old folder nothing moves.
        if (oldDir.exists())
            oldDir.renameTo(newDir);
        this.name = s;
    }

    public void setOrganizationIds(Long[] ids) {
        organizationIds = ids != null ? new LongArray(ids) : null;
    }

    public void setProfile(Profile s) {
        profile = s;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitIds(Long[] ids) {
        unitIds = ids != null ? new LongArray(ids) : null;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    @Override
    public String toString() {
        return name;
    }

    // Bit tests on type: type 3 (1 | 2) makes typeDischarge and typeWeather true and typeSoil
    // false.
    public boolean typeDischarge() {
        return (type & SiteType.FLAG_DISCHARGE_MEASUREMENT) > 0;
    }

    public boolean typeSoil() {
        return (type & SiteType.FLAG_SOIL_STATION) > 0;
    }

    public boolean typeWeather() {
        return (type & SiteType.FLAG_WEATHER_STATION) > 0;
    }

    // Copies through the setters, so a new name moves the measurements folder and a dropped local
    // image is deleted, then saves; copying from.getMarkersCoordinates() stores the other site's
    // computed coordinates here as fixed ones.
    public void update(Site from) {
        if (equals(from))
            return;
        setRemoteId(from.getRemoteId());
        setOrganizationIds(from.getOrganizationIds());
        setUnitIds(from.getUnitIds());
        setSynced(from.isSynced());
        setName(from.getName());
        setImage(from.getImage());
        setLocation(from.getLocation());
        setTimezoneId(from.getTimezoneId());
        setType(from.getType());
        setProfile(from.getProfile());
        setMarkersMeasurements(from.getMarkersMeasurements());
        setMarkersCoordinates(from.getMarkersCoordinates());
        setDischargeCurve(from.getDischargeCurve());
        setMarkersDescriptors(from.getMarkersDescriptors());
        setVideoResolution(from.getVideoResolution());
        // Cleared after every field is copied, including the profile whose width the computation
        // uses.
        this.calculatedMarkersCoordinates = new float[0];
        save();
    }
}
