/*
 * Carries an organization unit as mapped from JSON, with contact details, links to its
 * organization and parent unit, and optional permissions; it is not a database row itself.
 * Identity rests on the id alone, and equals and hashCode both call methods on it, so a unit needs
 * a non-null id before being compared or hashed.
 */
package ch.dorvovel.discharge.model;

import com.google.gson.annotations.Expose;
import com.reactiveandroid.query.Select;

import java.util.List;

public class Unit {

    @Expose
    private Long id;

    @Expose
    private String name;

    @Expose
    private String address;

    @Expose
    private String city;

    @Expose
    private String postalCode;

    @Expose
    private String country;

    @Expose
    private String logo;

    @Expose
    private Long organization;

    @Expose
    private Long parentUnit;

    @Expose
    private Permissions permissions;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Unit))
            return false;
        Unit other = (Unit) o;
        return getId().equals(other.getId());
    }

    public String getAddress() {
        return address;
    }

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

    public Long getOrganization() {
        return organization;
    }

    public Long getParentUnitId() {
        return parentUnit;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * GLOB needs a non-digit on each side of the id in the stored unit_ids text, so unit 12
     * matches a list holding 12 but not one holding only 112 or 123; results sort by name,
     * ignoring case.
     */
    public List<Site> getSites(){
        return Select.from(Site.class)
                .where("unit_ids GLOB \"*[^0-9]"+this.id+"[^0-9]*\"")
                .orderBy("Name COLLATE NOCASE ASC")
                .fetch();
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
