/*
 * Stand-in for the tasker library (com.mastertechsoftware.tasker), which no registry serves. Written from the app's
 * calls in ui/onboarding/DataManager. A Tasker runs a chain of tasks one after another on a background thread; a
 * UI task runs on the main looper while the chain waits for it. After each task the chain waits while that task is
 * paused, and it stops when a task asked not to continue or threw.
 */
package com.mastertechsoftware.tasker;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Tasker {

    private static final String TAG = "Tasker";

    private final List<DefaultTask> mTasks = new ArrayList<>();
    private final List<Boolean> mOnUiThread = new ArrayList<>();

    private Tasker() {
    }

    public static Tasker create() {
        return new Tasker();
    }

    /** Adds a task run on the chain's background thread. */
    public Tasker addTask(DefaultTask task) {
        mTasks.add(task);
        mOnUiThread.add(false);
        return this;
    }

    /** Adds a task run on the main looper. */
    public Tasker addUITask(DefaultTask task) {
        mTasks.add(task);
        mOnUiThread.add(true);
        return this;
    }

    /** Starts the chain on a new background thread and returns at once. */
    public void run() {
        final List<DefaultTask> tasks = new ArrayList<>(mTasks);
        final List<Boolean> onUiThread = new ArrayList<>(mOnUiThread);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runChain(tasks, onUiThread);
            }
        }, TAG);
        thread.start();
    }

    private static void runChain(List<DefaultTask> tasks, List<Boolean> onUiThread) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        try {
            for (int i = 0; i < tasks.size(); i++) {
                final DefaultTask task = tasks.get(i);
                final Throwable[] thrown = new Throwable[1];
                if (onUiThread.get(i)) {
                    final CountDownLatch done = new CountDownLatch(1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                task.run();
                            } catch (Throwable t) {
                                thrown[0] = t;
                            } finally {
                                done.countDown();
                            }
                        }
                    });
                    done.await();
                } else {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                }
                if (thrown[0] != null) {
                    Log.e(TAG, "Task " + i + " failed; chain stopped", thrown[0]);
                    return;
                }
                task.waitWhilePaused();
                if (task.getError() != null) {
                    Log.w(TAG, "Task " + i + " reported an error", task.getError());
                }
                if (!task.shouldContinue()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
