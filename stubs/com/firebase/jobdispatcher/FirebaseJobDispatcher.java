/*
 * Stand-in for FirebaseJobDispatcher (not served): schedule() starts the job's JobService at once,
 * which hands the job to its onStartJob.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void schedule(Job job) {
        Intent intent = new Intent(driver.context, job.service);
        intent.putExtra(JobService.EXTRA_TAG, job.tag);
        driver.context.startService(intent);
    }
}
