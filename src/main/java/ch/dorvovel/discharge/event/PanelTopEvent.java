package ch.dorvovel.discharge.event;

/**
 * Immutable event carrying the bottom panel's top as a primitive float, so never null.
 */
public final class PanelTopEvent {
    private final float panelTop;

    public PanelTopEvent(float panelTop) {
        this.panelTop = panelTop;
    }

    public final float getPanelTop() {
        return panelTop;
    }
}
