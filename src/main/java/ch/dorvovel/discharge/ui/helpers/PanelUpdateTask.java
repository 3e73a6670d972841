/*
 * Timer task that on each run sends empty message 0 to the given handler, moving the work from the
 * timer's background thread onto the handler's thread.
 */
package ch.dorvovel.discharge.ui.helpers;

import android.os.Handler;

import java.util.TimerTask;

final class PanelUpdateTask extends TimerTask {

    private BottomPanelFragment panel;
    private Handler handler;

    PanelUpdateTask(BottomPanelFragment fragment, Handler handler) {
        super();
        this.panel = fragment;
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.sendEmptyMessage(0);
    }
}
