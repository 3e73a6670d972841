package ch.dorvovel.discharge.event;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * Dispatched when the bottom panel changes state.
 */
public final class PanelStateEvent {
    @SuppressWarnings("unused")
    private final PanelState state;

    public PanelStateEvent(PanelState state) {
        this.state = state;
    }
}
