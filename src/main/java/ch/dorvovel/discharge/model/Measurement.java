/*
 * Abstract base for a locally stored measurement row that records site, date, user, organization,
 * remote id and separate sync statuses for network, SMS and photo uploads. Some fields are also
 * exposed to Gson under their own JSON names. Equality and hashing follow the local row id. The
 * site is loaded lazily by its remote id when only siteId is known. The time zone comes from the
 * utcOffset text or, failing that, from the site. notifyStatusChanged posts the id and the three
 * raw statuses on the default EventBus.
 */
package ch.dorvovel.discharge.model;

import ch.dorvovel.discharge.event.MeasurementStatusEvent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.ConflictAction;
import com.reactiveandroid.annotation.ForeignKeyAction;
import com.reactiveandroid.annotation.Index;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Unique;
import com.reactiveandroid.query.Select;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class Measurement extends Model {

    /**
     * Stays null until the row is stored locally, and isCloudMeasurement relies on that.
     */
    @SuppressWarnings("unused")
    @PrimaryKey(name = "Id")
    private Long id;

    @Column(name = "Site", onDelete = ForeignKeyAction.CASCADE, onUpdate = ForeignKeyAction.CASCADE)
    @Index(indexGroups = 9)
    protected Site site;

    @Column(name = "date")
    @Index(indexGroups = 7)
    @Expose
    @SerializedName("date_time")
    protected Date date;

    @Column(name = "organization_id")
    @Index(indexGroups = 6)
    @Expose
    protected Long organizationId = 1L;

    @Expose
    @Column(name = "username")
    @Index(indexGroups = 5)
    protected String username;

    /**
     * Inserting a row whose remote id already exists replaces the old row, so each remote
     * measurement has one local row. SQLite treats NULLs as distinct, so rows without a remote id
     * never conflict.
     */
    @Column(name = "remote_id")
    @Index(indexGroups = 4)
    @Expose
    @SerializedName("measurement_id")
    @Unique(onUniqueConflict = ConflictAction.REPLACE)
    protected Long remoteId;

    @Column(name = "date_sent")
    protected Date dateSent;

    @Column(name = "synced")
    @Index(indexGroups = 8)
    protected int syncStatusNetwork; // the network upload status

    @Column(name = "synced_sms")
    protected int syncStatusSms;

    @Column(name = "synced_photo")
    protected int syncStatusPhoto;

    @Column(name = "sms_id")
    protected String smsId;

    /**
     * Not a column, so it is only filled from JSON. getSite uses it to find the Site by remote id.
     */
    @Expose
    protected Long siteId;

    @Expose
    @Column(name = "utc_offset")
    protected String utcOffset;

    protected Measurement() {
    }

    /**
     * Identity is the local row id. A measurement without one, such as a cloud measurement, is
     * equal only to itself.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (other instanceof Measurement) return getId() != null && getId().equals(((Measurement) other).getId());
        else return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when there is no id, which matches equals, where such an
        // instance equals only itself.
        return getId() != null ? getId().hashCode() : super.hashCode();
    }

    public Date getDate() {
        return date;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public Long getId() {
        return id;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public Site getSite() {
        // The query runs only while no Site object is held, and its result is kept in site so
        // later calls skip the database.
        if (site == null && siteId != null) {
            site = Select
                    .from(Site.class)
                    .where("remote_id=?", siteId)
                    .fetchSingle();
        }

        return site;
    }

    public String getSmsId() {
        return smsId;
    }

    // Combines the network and photo upload statuses
    public int getSyncStatus() {
        // The checks run in a fixed order, and SMS status is not considered. Network 0 gives 0
        // whatever the photo status. Otherwise a -1 in either gives -1, then a 1 in either gives
        // 1, else 2. For example, network 2 and photo 1 give 1, and network 2 and photo -1 give
        // -1.
        if (syncStatusNetwork == 0) return 0;
        else if (syncStatusNetwork == -1 || syncStatusPhoto == -1) return -1;
        else if (syncStatusNetwork == 1 || syncStatusPhoto == 1) return 1;
        else return 2;
    }

    public int getSyncStatusNetwork() {
        return syncStatusNetwork;
    }

    public int getSyncStatusPhoto() {
        return syncStatusPhoto;
    }

    public int getSyncStatusSms() {
        return syncStatusSms;
    }

    public TimeZone getTimeZone() {
        // An offset such as "+02:00" becomes the ID "GMT+02:00", and TimeZone.getTimeZone returns
        // GMT for an ID it cannot parse. The else branch needs getSite to resolve a site.
        if (utcOffset != null) return TimeZone.getTimeZone("GMT" + getUtcOffset());
        else return getSite().getTimezone();
    }

    public String getUsername() {
        return username;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public boolean isCloudMeasurement() {
        return getId() == null;
    }

    public void notifyStatusChanged() {
        // Posts the raw per-channel statuses, not the combined getSyncStatus value.
        EventBus.getDefault().post(new MeasurementStatusEvent(
                getId(),
                syncStatusNetwork,
                syncStatusSms,
                syncStatusPhoto
        ));
    }

    public void resetSyncStatuses() {
        // dateSent is cleared together with the statuses, so a reset measurement reads as never
        // sent.
        syncStatusNetwork = 0;
        syncStatusSms = 0;
        syncStatusPhoto = 0;
        dateSent = null;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSyncStatusNetwork(int syncStatusNetwork) {
        this.syncStatusNetwork = syncStatusNetwork;
    }

    public void setSyncStatusPhoto(int syncStatusPhoto) {
        this.syncStatusPhoto = syncStatusPhoto;
    }

    public void setSyncStatusSms(int syncStatusSms) {
        this.syncStatusSms = syncStatusSms;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Returns the date and time of the measurement as a string in the measurement's time zone
        DateFormat formatter = SimpleDateFormat.getDateTimeInstance();
        // Uses the default locale's date-time style. date must be set, because format does not
        // accept null.
        formatter.setTimeZone(getTimeZone());
        return formatter.format(date);
    }
}
