package ch.dorvovel.discharge.services;

import ch.dorvovel.discharge.App;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;

/**
 * Wakes the network job manager through GCM's network manager (before API 21).
 */
public class NetworkGcmJobService extends GcmJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return App.getNetworkJobManager();
    }
}
