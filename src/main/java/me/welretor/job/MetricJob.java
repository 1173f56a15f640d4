/*
 * Uploads a batch of metrics, given to the constructor as a JSON array string, in one job that
 * persists, needs the network and is queued in the "metric_post" group. A failure is not retried.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import me.welretor.api.ServerApi;

public class MetricJob extends Job {

    private String mMetrics;

    public MetricJob(String jsonArray) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("metric_post"));
        mMetrics = jsonArray;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.syncMetric(mMetrics);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }


}
