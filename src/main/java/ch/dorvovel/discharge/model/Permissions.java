/*
 * Permission flags for the current user within an organization, read from JSON, with one can*
 * check per action. Each check passes if the current user is a super admin, or if the current
 * organization's own Permissions has _isOwner set. Otherwise it needs both isUnitMember and the
 * matching flag on this instance. The owner test reads the current organization's permissions, not
 * this object's. Every check needs App to have a current user and a current organization.
 */
package ch.dorvovel.discharge.model;

import ch.dorvovel.discharge.App;

import com.google.gson.annotations.Expose;

public class Permissions {

    @Expose
    public boolean isUnitMember;

    @Expose
    public boolean createMeasurements;

    @Expose
    public boolean manageUsers;

    @Expose
    public boolean manageOrganization;

    @Expose
    public boolean manageSites;

    @Expose
    public boolean validateMeasurements;

    @Expose
    public boolean exportData;

    @Expose
    public boolean _isOwner;

    @Expose
    public boolean viewUsers;

    public Permissions() {
    }

    public boolean canCreateMeasurements() {
        // && binds tighter than ||. With isUnitMember true and createMeasurements false, a
        // non-owner who is not a super admin gets false.
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && createMeasurements;
    }

    public boolean canExportData() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && exportData;
    }

    public boolean canManageOrganization() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && manageOrganization;
    }

    public boolean canManageSites() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && manageSites;
    }

    public boolean canManageUsers() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && manageUsers;
    }

    public boolean canValidateMeasurements() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && validateMeasurements;
    }

    public boolean canViewUsers() {
        return App.getCurrentUser().isSuperAdmin() ||
                App.getCurrentOrganization().getPermissions()._isOwner ||
                isUnitMember && viewUsers;
    }

}
