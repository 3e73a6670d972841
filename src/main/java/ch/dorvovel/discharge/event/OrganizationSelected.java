/*
 * Wraps a non-null Organization; the field has no getter in this class.
 */
package ch.dorvovel.discharge.event;

import ch.dorvovel.discharge.model.Organization;

/**
 * Dispatched when a new organization has been selected.
 */
public final class OrganizationSelected {
    @SuppressWarnings("unused")
    private final Organization organization;

    public OrganizationSelected(Organization newOrganization) {
        // A null organization throws here, before the field is set.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(newOrganization, "newOrganization");
        this.organization = newOrganization;
    }
}
