// Stand-in for the GoCoder streaming SDK's WZStatus (com.lanteza.gocoder.sdk.api.status), because the
// SDK is not served by any package registry reached here. Only the members the app calls.
package com.lanteza.gocoder.sdk.api.status;

/**
 * The state of a broadcast at one moment.
 */
public class WZStatus {

    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int READY = 2;
    public static final int RUNNING = 3;
    public static final int PAUSED = 4;
    public static final int STOPPING = 5;

    private final int mState;

    public WZStatus(int state) {
        mState = state;
    }

    public boolean isIdle() {
        return mState == IDLE;
    }

    public boolean isStarting() {
        return mState == STARTING;
    }

    public boolean isReady() {
        return mState == READY;
    }

    public boolean isRunning() {
        return mState == RUNNING;
    }

    public boolean isPaused() {
        return mState == PAUSED;
    }

    public boolean isStopping() {
        return mState == STOPPING;
    }

    @Override
    public String toString() {
        switch (mState) {
            case STARTING:
                return "Starting";
            case READY:
                return "Ready";
            case RUNNING:
                return "Running";
            case PAUSED:
                return "Paused";
            case STOPPING:
                return "Stopping";
            default:
                return "Idle";
        }
    }
}
