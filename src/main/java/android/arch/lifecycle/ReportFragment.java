/*
 * Turns the host activity's lifecycle callbacks into Lifecycle events. A headless fragment is
 * attached once per activity, and each of its create, start, resume, pause, stop and destroy
 * callbacks forwards the matching event to the activity's LifecycleRegistry. An activity whose
 * lifecycle is not a LifecycleRegistry receives nothing.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.arch.lifecycle.Lifecycle.Event;
import android.os.Bundle;

public final class ReportFragment extends Fragment {

    interface ActivityInitializationListener {
    }

    private ActivityInitializationListener mProcessListener;

    /**
     * Committing and then executing pending transactions adds the fragment synchronously, so a
     * second call made right after finds it by tag instead of adding a duplicate.
     */
    public static void injectIfNeededIn(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            fragmentManager.beginTransaction().add(new ReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The activity is looked up through getActivity each time, so once the fragment is detached
     * and that returns null, neither branch matches and no event is sent.
     */
    private void dispatch(Event event) {
        Activity activity = getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            LifecycleRegistry lifecycleRegistry;
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                lifecycleRegistry = (LifecycleRegistry) lifecycle;
                lifecycleRegistry.handleLifecycleEvent(event);
                return;
            }
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatch(Event.ON_CREATE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dispatch(Event.ON_DESTROY);
        this.mProcessListener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        dispatch(Event.ON_PAUSE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        dispatch(Event.ON_RESUME);
    }

    @Override
    public final void onStart() {
        super.onStart();
        dispatch(Event.ON_START);
    }

    @Override
    public final void onStop() {
        super.onStop();
        dispatch(Event.ON_STOP);
    }
}
