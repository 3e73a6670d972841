package ch.dorvovel.discharge.jobs;

import android.util.LongSparseArray;

import ch.dorvovel.discharge.App;
import ch.dorvovel.discharge.DischargeDatabase;
import ch.dorvovel.discharge.event.SitesSyncCompleted;
import ch.dorvovel.discharge.event.SitesSyncFailed;
import ch.dorvovel.discharge.model.Site;
import ch.dorvovel.discharge.network.ApiClient;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.query.Select;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * The job for updating sites from remote server.
 */
public final class SitesSyncJob extends Job {
    public SitesSyncJob() {
        super(
                new Params(500)
                        .requireNetwork()
                        .addTags(new String[]{"SyncSitesJob"})
                        .singleInstanceBy("SyncSitesJob")
        );
    }

    // Called by the framework to determine how to handle an exception
    @Override
    protected final RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every exception yields CANCEL, so the sync is never retried through this method.
        return RetryConstraint.CANCEL;
    }

    @Override
    public final void onAdded() {
    }

    // Executes the job
    @Override
    public final void onRun() throws Throwable {
        // Download sites
        Response<List<Site>> sitesResponse = ApiClient.getInstance().getApiService().getSites().execute();
        assertNotCancelled();
        // A successful response with a null body is rejected like a failed one.
        if (sitesResponse != null && sitesResponse.isSuccessful() && sitesResponse.body() != null) {
            // Objects from server response
            List<Site> sitesFromServer = sitesResponse.body();
            // Objects from local database with remote ids only, a locally created site would have no remote id
            List<Site> storedSites = Select.from(Site.class)
                    .where("remote_id > 0")
                    .fetch();
            // Keyed by remote id; if two stored sites share one, the later wins the entry and the
            // other is deleted as unmatched.
            LongSparseArray<Site> storedSiteMap = new LongSparseArray<>();

            for (Site site : storedSites) {
                storedSiteMap.append(site.getRemoteId(), site);
            }

            assertNotCancelled();

            // Process in one transaction
            ReActiveAndroid.getDatabase(DischargeDatabase.class).beginTransaction();
            try {
                for (int i = 0; i < sitesFromServer.size(); i++) {
                    Site site = sitesFromServer.get(i);
                    site.setSynced(true);
                    Site storedSite = storedSiteMap.get(site.getRemoteId());

                    // Removing matched sites leaves only those the server no longer lists.
                    storedSites.remove(storedSite);

                    if (storedSite == null) {
                        site.save();
                    } else if (storedSite.isSynced()) {
                        storedSite.update(site);
                    }
                }

                // Remaining stored sites have no remote equivalent
                for (Site site : storedSites) {
                    // The current site must have a non-null remote id here, since equals is called
                    // on it.
                    if (App.getCurrentSite() != null && App.getCurrentSite().getRemoteId().equals(site.getRemoteId())) {
                        App.setCurrentSite(null);
                    }
                    // Files are deleted inside the transaction; a rollback restores rows but not
                    // files.
                    site.deleteFiles();
                    site.delete();
                }
                // If assertNotCancelled() throws here, setTransactionSuccessful is skipped and endTransaction rolls
                // back every change above.
                assertNotCancelled();
                ReActiveAndroid.getDatabase(DischargeDatabase.class).getWritableDatabase().setTransactionSuccessful();
            } finally {
                ReActiveAndroid.getDatabase(DischargeDatabase.class).endTransaction();
            }

            // Posted only after the transaction ends; a bad response throws instead.
            EventBus.getDefault().post(new SitesSyncCompleted());
        } else {
            throw new RuntimeException("invalid response");
        }
    }

    @Override
    protected final void onCancel(int reason, Throwable throwable) {
        // Only reason 5 posts SitesSyncFailed, then falls through to the default break.
        switch (reason) {
            case 5:
                EventBus.getDefault().post(new SitesSyncFailed());
            default:
                break;
        }
    }
}
