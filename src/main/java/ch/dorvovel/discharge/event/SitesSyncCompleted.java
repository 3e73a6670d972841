package ch.dorvovel.discharge.event;

/**
 * Dispatched when the sites have been synchronized with the server.
 */
public final class SitesSyncCompleted {
}
