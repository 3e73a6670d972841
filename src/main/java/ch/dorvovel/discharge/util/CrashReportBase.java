/*
 * Fills crash reports for the HockeyApp crash manager with the app's current user, organization,
 * site and measurement, read from App when the report is made. A log text supplied by each
 * subclass through readLog follows them. Crashes upload without asking. The user id and contact
 * come from the same current user and are null when there is none.
 */
package ch.dorvovel.discharge.util;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.model.DischargeMeasurement;
import ch.dorvovel.discharge.model.Organization;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.model.User;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import net.hockeyapp.android.CrashManagerListener;

public abstract class CrashReportBase extends CrashManagerListener {
    /**
     * Returning true uploads stored crash reports without prompting the user.
     */
    @Override
    public final boolean shouldAutoUploadCrashes() {
        return true;
    }

    /**
     * Supplies the log appended to the description; if it throws, the exception's text is appended
     * instead.
     */
    protected abstract String readLog() throws IOException;

    @Override
    public final String getDescription() {
        User currentUser = App.getCurrentUser();
        Organization currentOrganization = App.getCurrentOrganization();
        Site currentSite = App.getCurrentSite();
        DischargeMeasurement currentMeasurement = App.getCurrentMeasurement();

        // Locale.US keeps the numeric ids in ASCII digits whatever the device locale.
        String result = String.format(Locale.US, "Date: %s\n", new Date().toString());
        if (currentUser != null) {
            result += String.format(Locale.US, "User: %s (%d)\n", currentUser.getUsername(), currentUser.getId());
        } else {
            result += "User: null\n";
        }

        if (currentOrganization != null) {
            result += String.format(Locale.US, "Organization: %s (%d)\n", currentOrganization.getName(), currentOrganization.getId());
        } else {
            result += "Organization: null\n";
        }

        if (currentSite != null) {
            // Site and measurement lines give both the local id and the remote id.
            result += String.format(Locale.US, "Site: %s (%d, %d)\n", currentSite.getName(), currentSite.getId(), currentSite.getRemoteId());
        } else {
            result += "Site: null\n";
        }

        if (currentMeasurement != null) {
            result += String.format(Locale.US, "Measurement: %s (%d, %d)\n", currentMeasurement.toString(), currentMeasurement.getId(), currentMeasurement.getRemoteId());
        } else {
            result += "Measurement: null\n";
        }

        // Catches every exception, not only IOException, so a failed log read still leaves the
        // context lines in the report.
        try {
            result += "\n" + this.readLog();
        } catch (Exception e) {
            result += "\n" + e.toString();
        }

        return result;
    }

    @Override
    public final String getUserID() {
        User currentUser = App.getCurrentUser();
        return currentUser != null ? currentUser.getUsername() : null;
    }

    @Override
    public final String getContact() {
        User currentUser = App.getCurrentUser();
        return currentUser != null ? currentUser.getEmail() : null;
    }
}
