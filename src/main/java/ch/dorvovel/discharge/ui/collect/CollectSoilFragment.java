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

/**
 * Soil tab of the collect pager. Between onStart and onStop it listens on the EventBus for
 * TargetFragmentEvents, and when one names this fragment's class it shows a long "Coming soon..."
 * snackbar over its layout.
 */
public class CollectSoilFragment extends Fragment {
  @BindView(R.id.main_layout)
  ViewGroup mainLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_collect_soil, container, false);
    ButterKnife.bind(this, root);

    return root;
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Subscribe
  public void sendMeasurement(TargetFragmentEvent event) {
    // Every registered tab gets the event, so this exact class check lets only the tab chosen by
    // the button click respond; a subclass would not match.
    if (getClass() != event.getTargetFragment()) {
      return;
    }
    Snackbar.make(mainLayout, "Coming soon...", Snackbar.LENGTH_LONG).show();
  }
}
