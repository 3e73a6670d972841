/*
 * Shows the weather collection layout and reacts to TargetFragmentEvents on the default EventBus
 * while started. An event whose target is this class shows a long "Coming soon..." Snackbar on
 * mainLayout; events for other fragments are ignored.
 */
package ch.dorvovel.discharge.ui.collect;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.dorvovel.discharge.R;
import ch.dorvovel.discharge.event.TargetFragmentEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectWeatherFragment extends Fragment {
  // Views
  @BindView(R.id.main_layout) ViewGroup mainLayout;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_collect_weather, container, false);
    // Fills mainLayout before any event can be delivered, since the subscriber uses it.
    ButterKnife.bind(this, v);

    return v;
  }

  @Override
  public final void onStart() {
    super.onStart();

    // Registering here and unregistering in onStop limits deliveries to the started span, when the
    // view exists.
    EventBus.getDefault().register(this);
  }

  @Override
  public final void onStop() {
    EventBus.getDefault().unregister(this);

    super.onStop();
  }

  // EventBus subscriptions
  @Subscribe
  public void sendMeasurement(TargetFragmentEvent event) {
    // Listen only for events sent to us
    if (getClass() != event.getTargetFragment()) return;

    // Show a placeholder message
    Snackbar.make(mainLayout, "Coming soon...", Snackbar.LENGTH_LONG).show();
  }
}
