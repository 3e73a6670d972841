/*
 * Stand-in for GcmTaskService of play-services-gcm, which Maven Central does not serve: only what
 * jobqueue's GcmJobSchedulerService extends, so that it loads and compiles. Nothing schedules it.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
