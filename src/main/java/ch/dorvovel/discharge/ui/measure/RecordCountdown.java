/*
 * Drives the pre-recording countdown on the main thread: each tick shows the whole seconds left in
 * txtCountdown, and when time runs out it hides the text and calls startRecording.
 */
package ch.dorvovel.discharge.ui.measure;

import android.os.CountDownTimer;
import android.view.View;

final class RecordCountdown extends CountDownTimer {
    private MeasureActivity activity;

    RecordCountdown(MeasureActivity activity, long millisInFuture, long countDownInterval) {
        super(3100, 1000);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.txtCountdown.setVisibility(View.GONE);
        activity.startRecording();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        activity.txtCountdown.setText(String.valueOf(Math.round(millisUntilFinished / 1000)));
    }
}
