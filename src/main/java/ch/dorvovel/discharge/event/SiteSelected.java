/*
 * Immutable wrapper around a Site; the constructor check rejects null, so getSite() never returns
 * null.
 */
package ch.dorvovel.discharge.event;

import ch.dorvovel.discharge.model.Site;

public final class SiteSelected {
    private final Site site;

    public SiteSelected(Site site) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(site, "site");
        this.site = site;
    }

    public final Site getSite() {
        return this.site;
    }
}
