/*
 * Stand-in for the tasker library (com.mastertechsoftware.tasker), which no registry serves. Written from the app's
 * calls in ui/onboarding/DataManager. A DefaultTask is one step of a Tasker chain: run() does the work; a step that
 * starts something asynchronous pauses itself and is resumed (setPaused(false)) by that work's callback, and a
 * step that finds an earlier one failed stops the chain with setShouldContinue(false).
 */
package com.mastertechsoftware.tasker;

public abstract class DefaultTask {

    private final Object mLock = new Object();
    private boolean mPaused;
    private volatile boolean mShouldContinue = true;
    private volatile Exception mError;

    /** The step's work; the result is not used by the chain. */
    public abstract Object run();

    /** While paused, the chain waits after this task's run() before going on. */
    public void setPaused(boolean paused) {
        synchronized (mLock) {
            mPaused = paused;
            mLock.notifyAll();
        }
    }

    /** false: no later task of the chain runs. */
    public void setShouldContinue(boolean shouldContinue) {
        mShouldContinue = shouldContinue;
    }

    /** Records what went wrong in this step (the chain logs it). */
    public void setError(Exception error) {
        mError = error;
    }

    boolean shouldContinue() {
        return mShouldContinue;
    }

    Exception getError() {
        return mError;
    }

    void waitWhilePaused() throws InterruptedException {
        synchronized (mLock) {
            while (mPaused) {
                mLock.wait();
            }
        }
    }
}
