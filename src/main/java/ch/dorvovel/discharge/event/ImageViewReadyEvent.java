/*
 * Fieldless event class; instances hold no state, only their type.
 */
package ch.dorvovel.discharge.event;

public final class ImageViewReadyEvent {

}
