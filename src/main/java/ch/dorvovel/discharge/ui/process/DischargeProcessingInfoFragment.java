/*
 * Shows the processing status hint, a status text and a progress bar. The fragment listens on the
 * EventBus only while started, and both handlers run on the main thread. Status events set the
 * bar's visibility and the texts, and for the two running phases they reset the display to zero
 * through onProgressUpdate. Progress events then overwrite the text with a percentage and move the
 * bar.
 */
package ch.dorvovel.discharge.ui.process;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.ProcessingStatusEvent;
import ch.dorvovel.discharge.event.ProcessingProgressEvent;
import ch.dorvovel.dischargeprocessing.ProcessingStatus;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows processing status text, label and progress. It is driven by ProcessingStatusEvent statuses (-1..5)
 * and ProcessingProgressEvent progress fractions.
 */
public class DischargeProcessingInfoFragment extends Fragment {

    @BindView(R.id.processing_label)
    TextInputLayout processingLabel;
    @BindView(R.id.processing_status)
    EditText processingStatusText;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;


    /**
     * Returned by bind in onCreateView and used in onDestroyView to clear the view fields.
     */
    private Unbinder unbinder;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_discharge_processing_info, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }


    @Override
    public final void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop() before the superclass call. Events reach the
        // fragment only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onStop runs before this and has already unregistered the fragment, so no handler reaches
        // the views cleared here.
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessingStatusChanged(ProcessingStatusEvent event) {

        // Progress bar only while initializing (1) or processing (2)
        progressBar.setVisibility(event.getStatus() == ProcessingStatus.PROCESSING || event.getStatus() == ProcessingStatus.PREPARING ? View.VISIBLE : View.GONE);

        // A status not listed here changes only the progress bar, which the line above hides.
        switch (event.getStatus()) {

            case ProcessingStatus.ERROR:
                processingLabel.setHint(getString(R.string.processing_status));
                processingStatusText.setText(R.string.processing_status_text_error);
                break;

            case ProcessingStatus.READY:
                processingLabel.setHint(getString(R.string.processing_status_hint_ready));
                processingStatusText.setText(R.string.processing_status_text_ready);
                break;

            case ProcessingStatus.PROCESSING:
                processingLabel.setHint(getString(R.string.processing_status_hint_processing));
                // Starts the phase at "0 %" with an empty bar until the first progress event
                // arrives.
                onProgressUpdate(new ProcessingProgressEvent(0.0f));
                break;

            case ProcessingStatus.PREPARING:
                processingLabel.setHint(getString(R.string.processing_status_hint_initializing));
                onProgressUpdate(new ProcessingProgressEvent(0.0f));
                break;

            // The bar is hidden here and the text switches to the done message.
            case ProcessingStatus.FINISHED:
                processingLabel.setHint(getString(R.string.processing_status));
                processingStatusText.setText(R.string.processing_status_text_done);

                break;

            // The processing hint stays while the cancel message is shown.
            case ProcessingStatus.CANCELLING:
                processingLabel.setHint(getString(R.string.processing_status_hint_processing));
                processingStatusText.setText(R.string.processing_status_text_canceling);
                break;

            case ProcessingStatus.CANCELLED:
                processingLabel.setHint(getString(R.string.processing_status_hint_ready));
                processingStatusText.setText(R.string.processing_status_text_canceled);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressUpdate(ProcessingProgressEvent event) {
        // Example: 0.427 shows "43 %" because %.0f rounds, while the bar with a max of 100 gets
        // (int) 42.7 = 42.
        float progress = event.getProgress();
        // Locale.US keeps the same digits whatever the device locale is.
        processingStatusText.setText(String.format(Locale.US, "%.0f %%", progress * 100.0f));
        progressBar.setProgress((int) (progress * progressBar.getMax()));
    }
}
