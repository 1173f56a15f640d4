package me.welretor.job;

import android.content.Context;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The singleton instance of the JobManager, providing centralized settings and access.
 * Call the static method getInstance to get the singleton instance of the JobManager.
 * 
 * This instance can then be used to add jobs to run asynchronously in the background with the 
 * persistent queue implementation that provides thread safe and guaranteed execution of jobs, 
 * even across app restarts.
 * 
 * The queue implementation also supports job priority, and job groups (jobs belonging to the 
 * same group ID will run sequentially in the order submitted to the queue).
 */
public class ApiJobManager extends JobManager {

	private static ApiJobManager mInstance;
	private static final String LOG_TAG = LogUtils.getTag(ApiJobManager.class);
	
	private ApiJobManager(Context context, Configuration configuration) {
		super(context, configuration);
	}
	

	/**
	 * The context passed on the first call builds the instance. Later calls return that same
	 * instance and ignore their context argument.
	 */
	public static ApiJobManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ApiJobManager(context, configureJobManager(context));
		}
		return mInstance;
	}

	/**
	 * With loadFactor 3, consumers are added as waiting jobs outgrow three per consumer, between 1
	 * and 5 in all. For example, 10 waiting jobs call for 4 consumers, and 20 jobs are capped at
	 * 5. Idle consumers above the minimum stop after 120 seconds.
	 */
	private static Configuration configureJobManager(Context context) {
		Configuration config = new Configuration.Builder(context)
				.customLogger(new CustomLogger() {

					@Override
					public boolean isDebugEnabled() {
						// Returning false tells the queue that debug logging is off.
						return false;
					}

					@Override
					public void d(String text, Object... args) {
						// Queue messages come as format strings with arguments, so they are
						// formatted before reaching DDLog.
						DDLog.d(LOG_TAG, String.format(text, args));
					}

					@Override
					public void e(Throwable t, String text, Object... args) {
						DDLog.e(LOG_TAG, String.format(text, args), t);
					}

					@Override
					public void e(String text, Object... args) {
						DDLog.d(LOG_TAG, String.format(text, args));
					}

				}).minConsumerCount(1)// always keep at least one consumer alive
				.maxConsumerCount(5)// up to 5 consumers at a time
				.loadFactor(3)// 3 jobs per consumer
				.consumerKeepAlive(120)// wait 2 minutes
				.build();
		return config;
	}

}
