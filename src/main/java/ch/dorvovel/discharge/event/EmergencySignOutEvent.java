/*
 * Empty event type with no fields, so it carries no data.
 */
package ch.dorvovel.discharge.event;

public final class EmergencySignOutEvent {
}
