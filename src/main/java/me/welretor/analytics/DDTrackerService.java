/*
 * Stores analytics metrics as JSON files in a cache directory and uploads them in batches. The
 * intent action selects one of three jobs: track a Metric, track it and force an upload, or only
 * force an upload. Tracking stamps the metric with its creation time, session, user, application
 * and device, validates it, and writes it to a file named by a nanosecond timestamp. It then calls
 * processApiSync, which reads up to fifty files in name order into one JSON array and queues it as
 * a MetricJob. The sent files are deleted and the sync repeats while fifty or more remain.
 * Injection runs at the start of every intent because the sync path needs mApiJobManager.
 */
package me.welretor.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MetricJob;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

//
// Extremely simple class for logging events to disk. Events are logged to disk using json format,
// one file per metric.
//

public class DDTrackerService extends IntentService {
    public static final String TRACK = "track";
    public static final String TRACK_FORCE_SYNC = "track_force_sync";

    public static final String FORCE_SYNC = "force_sync";

    public static final String METRIC_EXTRA = "metric";

    private static final String TAG = LogUtils.getTag(DDTrackerService.class);
    /**
     * This is both the file count that triggers an unforced upload and the most files sent in one
     * job.
     */
    private static final int MAX_REQUEST_BATCH = 50;

    /**
     * With UPPER_CAMEL_CASE, a field such as schemaVersion is written as "SchemaVersion", the key
     * form listed in the validation error message.
     */
    public static final Gson sMetricGsonParser =
            new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

    @Inject
    ApiJobManager mApiJobManager;

    /**
     * Last file name handed out, kept across intents for the life of this service instance so
     * names stay unique.
     */
    private long mCurrentTimeStamp;

    public DDTrackerService() {
        super("DDTrackerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WelreTorApplication.getInstance().inject(this);
        // A null intent or an intent without an action is ignored.
        if (intent != null && intent.getAction()!= null) {
            String action = intent.getAction();
            Metric metric = null;
            if (intent.getExtras() != null) {
                if (intent.getExtras().get(METRIC_EXTRA) != null)
                    metric = (Metric) intent.getExtras().get(METRIC_EXTRA);
            }

            if (TRACK.equals(action)) {
                track(metric, false);
            } else if (TRACK_FORCE_SYNC.equals(action)) {
                track(metric, true);
            } else if (FORCE_SYNC.equals(action)) {
                processApiSync(true);
            }
        }

    }

    private boolean track(Metric metric, boolean forceSync) {
        boolean trackSuccess = false;
        if (metric != null) {
            // Any session, user, application, device or creation time set by the caller is
            // overwritten here.
            metric = addBaseMetricData(metric);
            if(isValidMetric(metric)) {
                File metricFile = getFileForMetric();
                try {
                    // FileWriter creates or truncates the file, so each metric gets a file of its
                    // own.
                    JsonWriter jw = new JsonWriter(new FileWriter(metricFile));
                    sMetricGsonParser.toJson(metric, new TypeToken<Metric>() {
                    }.getType(), jw);
                    jw.flush();
                    jw.close();
                    // The sync runs only after the writer is closed, so the new metric is on disk
                    // and counts toward the batch. On IOException no sync happens and the method
                    // returns false.
                    processApiSync(forceSync);
                    trackSuccess = true;
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return trackSuccess;
    }

    private boolean isValidMetric(Metric metric){
        boolean isValidMetric = false;
        // Only the metric type, context, session id and the three isValid checks are enforced; the
        // schema version is not checked.
        if(metric.getDevice().isValid() && metric.getApplication().isValid() && metric.getUser().isValid() && StringUtils.isNotBlank(metric.getSession().sessionId)&& metric.getMetricContext() != null && StringUtils.isNotBlank(metric.getMetricType())){
            isValidMetric = true;
        }else{
            DDLog.e(TAG,"Invalid metric (Some fields are missing. ):[ \"SchemaVersion\", \"Session\", \"MetricType\", \"Created\",\n" +
                    "     * \"Application\", \"User\", \"Device\", \"Context\" ], " + metric.toString());
        }
        return isValidMetric;
    }
    private File getFileForMetric() {
        //Add offset so we can have deterministic ordering of metrics when sending off
        //These are saved on disk
        long identifier = System.nanoTime();
        // If two metrics get the same nanoTime, the second name is bumped by one. With a previous
        // name of 1000 and a reading of 1000, the new file is named 1001.
        if (mCurrentTimeStamp == identifier) {
            identifier++;
        }
        mCurrentTimeStamp = identifier;
        identifier = mCurrentTimeStamp;

        return new File(getDeviceCacheDirectory(), String.valueOf(identifier));
    }

    private Metric addBaseMetricData(Metric metric) {
        metric.setCreated(System.currentTimeMillis());
        MetricSessionHandler.Session session = MetricSessionHandler.getInstance(
                getApplicationContext()).getContextSessionForMetric();
        metric.setSession(session);
        MetricUser user = new MetricUser(getApplicationContext());
        metric.setUser(user);
        MetricApplication metricApplication = new MetricApplication(
                getApplicationContext());
        metric.setApplication(metricApplication);
        MetricDevice device = new MetricDevice(getApplicationContext());
        metric.setDevice(device);

        return metric;
    }

    /**
     * Unforced with 49 files, nothing happens. With 120 files, it sends 50 and then 50 through the
     * recursion in deleteSyncedFiles, and stops with 20 left. A forced sync with 20 files sends
     * all 20.
     */
    private void processApiSync(boolean forceSync) {
        File dir = getDeviceCacheDirectory();
        File[] files = getFilesInDir(dir);

        int size = files.length;

        //Only process when at least MAX_REQUEST_BATCH files are stored or it's a forced sync
        if ((forceSync || size >= MAX_REQUEST_BATCH) && ServerApi.getProvider() != null) {
            File[] toProcessFiles = getFilesToSync(dir, files);
            JsonArray metrics = getMetricListFromFiles(toProcessFiles);
            syncMetric(metrics, toProcessFiles);
        }
    }

    private void syncMetric(JsonArray metrics, File[] processedFiles) {
        //If we fail to record any events from the files, do not attempt to batchForce
        if (metrics != null) {
            MetricJob metricJob = new MetricJob(metrics.toString());
            mApiJobManager.addJobInBackground(metricJob);

            // Files are deleted once the job is queued, not after it completes; from then on the
            // job holds the only copy of the data.
            deleteSyncedFiles(processedFiles);
        }
    }

    private void deleteSyncedFiles(File[] processedFiles) {
        for (final File f : processedFiles) {
            boolean delete = f.delete();
            if (!delete) {
                // One failed delete aborts the whole intent with an exception. The recursive sync
                // is then skipped.
                throw new RuntimeException("Can't delete files. Analytics will not work");
            }
        }

        // Recursing without force drains the directory in batches of MAX_REQUEST_BATCH until fewer
        // than that remain.
        processApiSync(false);

    }

    /**
     * Arrays.asList is backed by allFiles, so the sort also reorders the caller's array. The
     * comparison is by string, which matches numeric name order only while the names have the same
     * number of digits.
     */
    private File[] getFilesToSync(File dir, File[] allFiles) {
        List<File> fileList = Arrays.asList(allFiles);

        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                return lhs.getAbsolutePath().compareToIgnoreCase(
                        rhs.getAbsolutePath());
            }
        });

        int numfilesToSync = Math.min(MAX_REQUEST_BATCH, fileList.size());

        File[] toBatchFiles = new File[numfilesToSync];
        for (int i = 0; i < numfilesToSync; i++) {
            toBatchFiles[i] = fileList.get(i);
        }
        return toBatchFiles;
    }

    /**
     * Uses the external cache when available, otherwise the internal one, and creates the Welretor
     * subdirectory on first use. Failing to create it throws and ends the current intent.
     */
    private File getDeviceCacheDirectory() {
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir != null ? cacheDir : getCacheDir(), "Welretor");

        if (!file.exists()) {
            boolean dirMade = file.mkdir();
            if (!dirMade) {
                throw new RuntimeException("Could not make keen cache directory at: "
                        + file.getAbsolutePath());
            }
        }

        return file;
    }

    private JsonArray getMetricListFromFiles(File[] files) {
        JsonArray metricList = new JsonArray();
        for (File file : files) {
            JsonObject metric = getMetricFromFile(file);
            if (metric != null) {
                metricList.add(metric);
            }
        }
        return metricList;
    }

    /**
     * Returns null for unreadable files or JSON that is not an object, and the reader is closed
     * either way.
     */
    private JsonObject getMetricFromFile(File file) {
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            JsonObject metric = new JsonParser().parse(reader).getAsJsonObject();
            return metric;
        } catch (Exception e) {
            // Log the failure and skip this metric
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Suppress issues on close, nothing we can do
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return null;
    }

    private File[] getFilesInDir(File dir) {
        File[] files = dir.listFiles(new NonDirFileFilter());
        return files;
    }

    /**
     * Only regular files are listed, so subdirectories are neither counted toward a batch nor
     * sent.
     */
    static class NonDirFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return pathname.isFile();
        }
    }
}
