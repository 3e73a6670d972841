package ch.dorvovel.discharge.event;

/**
 * Dispatched when the site synchronization has failed.
 */
public final class SitesSyncFailed {
}
