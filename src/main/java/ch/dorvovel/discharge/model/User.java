/*
 * Holds the signed-in user's profile and organization memberships, and save() stores it as JSON
 * under "currentUser" in the app settings. @Expose marks the fields that a Gson built to honor it
 * reads and writes, and serialize=false fields are read but never sent. token, refreshToken and
 * lastMeasurement carry no @Expose, so only a plain Gson, such as the one in save(), includes
 * them. Organization tokens live on the Organization objects in the organizations array, and
 * setUserToken updates them in place.
 */
package ch.dorvovel.discharge.model;

import android.content.SharedPreferences;

import ch.dorvovel.discharge.App;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.Locale;

public class User {
    @Expose(serialize = false)
    private Long id;
    @Expose
    private String username;
    @Expose
    private String email;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose(serialize = false)
    private boolean superAdmin;
    @Expose
    private boolean legalAge;
    @Expose
    private boolean newsletter;
    @Expose
    private boolean acceptedTac;
    @Expose(serialize = false)
    private Date dateJoined;
    @Expose(serialize = false)
    private String image;
    /**
     * Starts as an empty array so that findOrganization and getOrganizationsMap can loop before
     * any organizations are set; setOrganizations can replace it with any array.
     */
    @Expose(serialize = false)
    private Organization[] organizations = new Organization[0];
    // not part of got object
    private String token;
    private String refreshToken;
    private Date lastMeasurement;

    /**
     * Linear scan that returns the first organization with a matching id, or null when id is null
     * or nothing matches.
     */
    public Organization findOrganization(Long id) {
        if (id == null) {
            return null;
        }
        Organization hit = null;
        for (Organization organization : this.organizations) {
            if (organization.getId().equals(id)) {
                hit = organization;
                break;
            }
        }
        return hit;
    }

    public boolean getAcceptedTac() {
        return acceptedTac;
    }

    public Date getDateJoined() {
        return dateJoined;
    }

    /**
     * Returns 0 instead of failing when no join date is known; getLastMeasurementTimestamp follows
     * the same rule.
     */
    public long getDateJoinedTimestamp() {
        return dateJoined == null ? 0 : dateJoined.getTime();
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public Long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public Date getLastMeasurement() {
        return lastMeasurement;
    }

    public long getLastMeasurementTimestamp() {
        return lastMeasurement == null ? 0 : lastMeasurement.getTime();
    }

    public String getLastName() {
        return lastName;
    }

    public boolean getLegalAge() {
        return legalAge;
    }

    public boolean getNewsletter() {
        return newsletter;
    }

    public Organization[] getOrganizations() {
        return organizations;
    }

    /**
     * For each organization, walks up its parent chain for as long as each parent is one of this
     * user's organizations, and maps every ancestor id it finds to that organization's id. The
     * walk stops at the first parent id that is null or not in the array. Example: A with no
     * parent, B under A and C under B give A to {B, C} and B to {C}. HashMultimap drops duplicate
     * pairs.
     */
    public Multimap<Long, Long> getOrganizationsMap() {
        Multimap<Long, Long> siteToOrganization = HashMultimap.create();

        for (Organization organization : organizations) {
            Long id = organization.getParentOrganizationId();
            while (true) {
                Organization parent = findOrganization(id);
                if (parent == null) {
                    break;
                } else {
                    siteToOrganization.put(parent.getId(), organization.getId());
                    id = parent.getParentOrganizationId();
                }
            }
        }

        return siteToOrganization;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * Reads the token of the organization that App reports as current, not the token of an entry
     * in this user's organizations array.
     */
    public String getUserToken() {
        return App.getCurrentOrganization().getOrganizationToken();
    }

    public String getUsername() {
        return username;
    }

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void save() {
        SharedPreferences.Editor settings = App.getSettings().edit();
        Gson gson = new Gson();
        String userString = gson.toJson(this, User.class);
        settings.putString("currentUser", userString);
        settings.apply();
    }

    public void setAcceptedTac(boolean acceptedTac) {
        this.acceptedTac = acceptedTac;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLastMeasurement(Date lastMeasurement) {
        this.lastMeasurement = lastMeasurement;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLegalAge(boolean legalAge) {
        this.legalAge = legalAge;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public void setOrganizations(Organization[] organizations) {
        this.organizations = organizations;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Targets, by id, the organization that App reports as current.
     */
    public void setUserToken(String userToken) {
        this.setUserToken(userToken, App.getCurrentOrganization().getId());
    }

    /**
     * If this user has no organization with that id, the token is dropped and nothing changes.
     */
    public void setUserToken(String userToken, long organizationId) {
        Organization organization = findOrganization(organizationId);
        if (organization != null) {
            organization.setOrganizationToken(userToken);
        }
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Null names format as empty strings. So the username is returned when both names are null or
     * empty. If just one is empty, the result keeps a stray space.
     */
    @Override
    public String toString() {
        String fullName = String.format(Locale.getDefault(), "%s %s", getFirstName() != null ? getFirstName() : "", getLastName() != null ? getLastName() : "");
        if (fullName.equals(" ")) {
            return username;
        } else {
            return fullName;
        }
    }
}
