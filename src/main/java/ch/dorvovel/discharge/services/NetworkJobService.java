package ch.dorvovel.discharge.services;

import ch.dorvovel.discharge.App;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

/**
 * Wakes the network job manager through the framework JobScheduler (API 21 and later).
 */
public class NetworkJobService extends FrameworkJobSchedulerService {
    @Override
    protected JobManager getJobManager() {
        return App.getNetworkJobManager();
    }
}
