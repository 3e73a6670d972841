/*
 * Organization record filled from JSON through its @Expose fields, together with its units and the
 * current user's permission flags. Units are read from JSON but left out when writing. Sites are
 * not held in memory: getSites and getSitesCount query the local Site table and match this
 * organization's id inside each site's organization_ids text. equals and hashCode use only the id.
 */
package ch.dorvovel.discharge.model;

import com.google.gson.annotations.Expose;
import com.reactiveandroid.query.Select;

import java.util.List;

public class Organization {

    @SuppressWarnings("unused")
    @Expose
    private String logo;

    @SuppressWarnings("unused")
    @Expose
    private String public_profile;

    @Expose
    private Long id;

    @Expose
    private String name;

    @Expose
    private String address;

    @Expose
    private String email;

    @Expose
    private String phone;

    @Expose
    private String country;

    @Expose
    private String organizationToken;

    @SuppressWarnings("unused")
    @Expose
    private Long owner;

    @SuppressWarnings("unused")
    @Expose
    private Long parentOrganization;

    @SuppressWarnings("unused")
    @Expose
    private boolean is_public;

    @SuppressWarnings("unused")
    @Expose
    private String city;

    @SuppressWarnings("unused")
    @Expose
    private String postalCode;

    @SuppressWarnings("unused")
    @Expose
    private boolean sponsorship;

    @SuppressWarnings("unused")
    @Expose
    private boolean validation;

    @SuppressWarnings("unused")
    @Expose
    private Permissions permissions;

    @SuppressWarnings("unused")
    @Expose
    private boolean useSmsGateway;

    @SuppressWarnings("unused")
    @Expose
    private Long smsGateway;

    @SuppressWarnings("unused")
    @Expose
    private String smsGatewayNumber;

    /**
     * Read from JSON but not written back. It starts as an empty array, so findUnit scans nothing
     * instead of failing when no units are set.
     */
    @Expose(serialize = false)
    private Unit[] units = new Unit[0];

    @SuppressWarnings("unused")
    public Organization() {
    }

    @SuppressWarnings("unused")
    public Organization(String name, String address, String email, String phone, String country) {
        this.name = name;
        this.address = address;
        this.email = email;
        this.phone = phone;
        this.country = country;
        // An organization built with this constructor is marked public.
        this.is_public = true;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        else if (other instanceof Organization) {
            // Requires a non-null id on this instance, because getId().equals is called on it.
            return getId().equals(((Organization) other).getId());
        } else return false;
    }

    public Unit findUnit(Long id) {
        if (id == null) return null;
        // Linear scan that returns the first unit whose id matches. Each unit must have a non-null
        // id.
        for (Unit unit : units) if (unit.getId().equals(id)) return unit;
        return null;
    }

    public String getAddress() {
        return address;
    }

    @SuppressWarnings("unused")
    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getOrganizationToken() {
        return organizationToken;
    }

    public Long getParentOrganizationId() {
        return parentOrganization;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public List<Site> getSites() {
        return Select
                .from(Site.class)
                .where("organization_ids GLOB \"*[^0-9]" + id + "[^0-9]*\"")
                .orderBy("Name COLLATE NOCASE ASC")
                .fetch();
    }

    public int getSitesCount() {
        // Same filter as getSites. The ordering has no effect on the count.
        return Select
                .from(Site.class)
                .where("organization_ids GLOB \"*[^0-9]" + id + "[^0-9]*\"")
                .orderBy("Name COLLATE NOCASE ASC")
                .count();
    }

    public String getSmsGatewayNumber() {
        return smsGatewayNumber;
    }

    public Unit[] getUnits() {
        return units;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public void setOrganizationToken(String organizationToken) {
        this.organizationToken = organizationToken;
    }

    @Override
    public String toString() {
        return name;
    }

}
