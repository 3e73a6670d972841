/*
 * Records, in one static map, which event handler methods each subscriber class has, with each
 * handler's event type, delivery thread, priority and stickiness. The map is filled once in the
 * static initializer and is only read after that. An EventBus built with this index calls
 * getSubscriberInfo when an object is registered and gets the matching entry instead of scanning
 * the class's methods itself. Handlers are named as strings, so each name must match a method
 * declared in the listed class that takes the listed event type as its single parameter.
 */
package ch.dorvovel.discharge;

import ch.dorvovel.discharge.event.DischargeEvent;
import ch.dorvovel.discharge.event.LocationEvent;
import ch.dorvovel.discharge.event.MarkersCoordinatesEvent;
import ch.dorvovel.discharge.event.MarkerMovedEvent;
import ch.dorvovel.discharge.event.MeasurementStatusEvent;
import ch.dorvovel.discharge.event.SiteSelected;
import ch.dorvovel.discharge.event.SitesSyncFailed;
import ch.dorvovel.discharge.event.SitesSyncCompleted;
import ch.dorvovel.discharge.event.UserEvent;
import ch.dorvovel.discharge.event.PanelTopEvent;
import ch.dorvovel.discharge.event.MeasurementSynced;
import ch.dorvovel.discharge.event.MeasurementFailed;
import ch.dorvovel.discharge.event.ProcessingProgressEvent;
import ch.dorvovel.discharge.event.ProcessingStatusEvent;
import ch.dorvovel.discharge.event.ImageViewReadyEvent;
import ch.dorvovel.discharge.event.WaterLevelEvent;
import ch.dorvovel.discharge.event.EmergencySignOutEvent;
import ch.dorvovel.discharge.event.TargetFragmentEvent;
import ch.dorvovel.discharge.event.OrganizationSelected;
import ch.dorvovel.discharge.ui.MainActivity;
import ch.dorvovel.discharge.ui.collect.CollectFragment;
import ch.dorvovel.discharge.ui.collect.CollectLevelFragment;
import ch.dorvovel.discharge.ui.collect.CollectSoilFragment;
import ch.dorvovel.discharge.ui.collect.CollectWeatherFragment;
import ch.dorvovel.discharge.ui.helpers.DischargeCurveFragment;
import ch.dorvovel.discharge.ui.helpers.DrawerActivity;
import ch.dorvovel.discharge.ui.helpers.MeasurementStatusDialog;
import ch.dorvovel.discharge.ui.helpers.SyncFloatingActionButton;
import ch.dorvovel.discharge.ui.helpers.MeasurementDetailFragment;
import ch.dorvovel.discharge.ui.measurements.MeasurementActivity;
import ch.dorvovel.discharge.ui.measurements.MeasurementsFragment;
import ch.dorvovel.discharge.ui.process.DischargeProcessingActivity;
import ch.dorvovel.discharge.ui.process.DischargeProcessingInfoFragment;
import ch.dorvovel.discharge.ui.process.level.LevelPickingActivity;
import ch.dorvovel.discharge.ui.process.level.LevelPickingFrameView;
import ch.dorvovel.discharge.ui.process.level.LevelPickingInfoFragment;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingActivity;
import ch.dorvovel.discharge.ui.process.markers.MarkersPickingInfoFragment;
import ch.dorvovel.discharge.ui.sites.SiteFragment;
import ch.dorvovel.discharge.ui.sites.SitesFragment;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;

/** Maps each subscriber class to the event handler methods it declares. */
public final class DischargeEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact runtime class. It is written only during class initialization, which
     * completes before any other use of the class, so every later lookup sees the complete map.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true flag tells EventBus to go on to the superclass after this class, so inherited
        // handlers are resolved through the parent's own lookup. In the five-argument form,
        // priority is 0 and sticky is true: on registration, onBottomPanelSlide at once receives
        // the last PanelTopEvent posted as sticky, if there is one. updateSyncStatus uses MAIN, so
        // it runs on the Android main thread whatever thread posted the event.
        putIndex(new SimpleSubscriberInfo(MeasurementActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBottomPanelSlide", PanelTopEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("updateSyncStatus", MeasurementStatusEvent.class, ThreadMode.MAIN),
        }));

        // All three handlers are sticky and MAIN. A freshly registered fragment therefore
        // receives, on the main thread, the most recent sticky status, sync and failure events,
        // including ones posted before it registered.
        putIndex(new SimpleSubscriberInfo(MeasurementDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeStatus", MeasurementStatusEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onDischargeNetworkSucceeded", MeasurementSynced.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onDischargeNetworkFailed", MeasurementFailed.class, ThreadMode.MAIN, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(MarkersPickingInfoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMarkersMoved", MarkersCoordinatesEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(DrawerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserAccountChanged", UserEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(DischargeProcessingInfoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onProgressUpdate", ProcessingProgressEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onProcessingStatusChanged", ProcessingStatusEvent.class, ThreadMode.MAIN),
        }));

        // Same method name and event as MeasurementDetailFragment's changeStatus, but not sticky.
        // This button only sees MeasurementStatusEvents posted while it is registered.
        putIndex(new SimpleSubscriberInfo(SyncFloatingActionButton.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeStatus", MeasurementStatusEvent.class, ThreadMode.MAIN),
        }));

        // The two-argument form takes the library defaults: POSTING thread, priority 0, not
        // sticky. So onImageViewReady runs on whichever thread posts ImageViewReadyEvent.
        putIndex(new SimpleSubscriberInfo(DischargeProcessingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onImageViewReady", ImageViewReadyEvent.class),
            new SubscriberMethodInfo("onProcessingStatusChanged", ProcessingStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onBottomPanelSlide", PanelTopEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // onWaterLevelChanged is sticky but onDischargeChanged uses the defaults. A newly
        // registered fragment gets the last water level right away, but no discharge value until
        // the next DischargeEvent is posted.
        putIndex(new SimpleSubscriberInfo(LevelPickingInfoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWaterLevelChanged", WaterLevelEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onDischargeChanged", DischargeEvent.class),
        }));

        // MAIN delivery means emergencySignOut runs on the main thread even when
        // EmergencySignOutEvent is posted from a background thread.
        putIndex(new SimpleSubscriberInfo(App.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("emergencySignOut", EmergencySignOutEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CollectSoilFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("sendMeasurement", TargetFragmentEvent.class),
        }));

        // onLocationSelected runs on the posting thread and is not sticky, while updateSite is
        // switched to the main thread.
        putIndex(new SimpleSubscriberInfo(SiteFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onLocationSelected", LocationEvent.class),
            new SubscriberMethodInfo("updateSite", SiteSelected.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LevelPickingFrameView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWaterLevelChanged", WaterLevelEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // WaterLevelEvent is sticky on the posting thread here, as it is in
        // LevelPickingInfoFragment, LevelPickingFrameView and DischargeCurveFragment. Each of
        // these subscribers therefore receives the same last water level when it registers.
        putIndex(new SimpleSubscriberInfo(LevelPickingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMeasurementStatusChanged", MeasurementStatusEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onWaterLevelChanged", WaterLevelEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onDischargeChanged", DischargeEvent.class),
            new SubscriberMethodInfo("onBottomPanelSlide", PanelTopEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(MeasurementStatusDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMeasurementStatusChangedEvent", MeasurementStatusEvent.class, ThreadMode.MAIN),
        }));

        // This uses the default POSTING thread. If MeasurementStatusEvent is posted off the main
        // thread, updateMeasurementStatus runs there, unlike the MAIN handlers for the same event
        // in other classes.
        putIndex(new SimpleSubscriberInfo(CollectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("updateMeasurementStatus", MeasurementStatusEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onUserAccountChanged", UserEvent.class, ThreadMode.POSTING, 0, true),
        }));

        // Both sync results are sticky and delivered on the main thread. organizationChanged is
        // also sticky but runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(SitesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("syncSitesSucceeded", SitesSyncCompleted.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("syncSitesFailed", SitesSyncFailed.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("organizationChanged", OrganizationSelected.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(MeasurementsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("changeStatus", MeasurementStatusEvent.class, ThreadMode.MAIN),
        }));

        // Only the panel handler is sticky. onMarkersChanged and onMarkerMoved take the defaults,
        // so they see only events posted while the activity is registered.
        putIndex(new SimpleSubscriberInfo(MarkersPickingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onBottomPanelSlide", PanelTopEvent.class, ThreadMode.POSTING, 0, true),
            new SubscriberMethodInfo("onMarkersChanged", MarkersCoordinatesEvent.class),
            new SubscriberMethodInfo("onMarkerMoved", MarkerMovedEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(DischargeCurveFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onWaterLevelChanged", WaterLevelEvent.class, ThreadMode.POSTING, 0, true),
        }));

        putIndex(new SimpleSubscriberInfo(CollectLevelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDischargeChanged", DischargeEvent.class),
        }));

        // This has the same sendMeasurement and TargetFragmentEvent pair as CollectSoilFragment.
        // EventBus delivers each post to all registered subscribers of the type, so both fragments
        // receive it if both are registered.
        putIndex(new SimpleSubscriberInfo(CollectWeatherFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("sendMeasurement", TargetFragmentEvent.class),
        }));

    }

    /**
     * HashMap.put replaces any existing value. If a class were put twice, only the later entry
     * would remain and the earlier handlers would be lost.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The lookup matches the exact class only. A subclass of a listed class is not found here
        // unless it has its own entry.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Returning null means this index has no entry for the class. EventBus then falls
            // back, by default, to finding the class's @Subscribe methods by reflection.
            return null;
        }
    }
}
