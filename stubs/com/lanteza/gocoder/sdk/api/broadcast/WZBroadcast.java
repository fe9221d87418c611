// Stand-in for the GoCoder streaming SDK's broadcaster (com.lanteza.gocoder.sdk.api.broadcast), because
// the SDK is not served by any package registry reached here. An encoder and stream publisher, kept
// plain: it refuses to start while the SDK is not set up with an accepted licence, checks the
// configuration, and then goes through the states of a broadcast without sending any media.
package com.lanteza.gocoder.sdk.api.broadcast;

import com.lanteza.gocoder.sdk.api.WowzaGoCoder;
import com.lanteza.gocoder.sdk.api.errors.WZStreamingError;
import com.lanteza.gocoder.sdk.api.status.WZStatus;
import com.lanteza.gocoder.sdk.api.status.WZStatusCallback;

/**
 * Starts and ends one broadcast at a time. Each change of state is handed to the callback as a
 * status of its own, on the calling thread.
 */
public class WZBroadcast {

    private WZStatus mStatus = new WZStatus(WZStatus.IDLE);

    public WZStatus getStatus() {
        return mStatus;
    }

    /**
     * @return Null when the broadcast was started, otherwise the reason it was not.
     */
    public WZStreamingError startBroadcast(WZBroadcastConfig config, WZStatusCallback callback) {
        if (!WowzaGoCoder.isInitialized()) {
            String reason = WowzaGoCoder.getLastError() != null
                    ? WowzaGoCoder.getLastError().getErrorDescription()
                    : "the SDK has not been set up";
            return new WZStreamingError("Broadcast not started: " + reason);
        }
        if (!mStatus.isIdle()) {
            return new WZStreamingError("Broadcast not started: a broadcast is already " + mStatus.toString().toLowerCase());
        }
        if (isEmpty(config.getHostAddress())) {
            return new WZStreamingError("Broadcast not started: no host address");
        }
        if (isEmpty(config.getApplicationName())) {
            return new WZStreamingError("Broadcast not started: no application name");
        }
        if (isEmpty(config.getStreamName())) {
            return new WZStreamingError("Broadcast not started: no stream name");
        }

        changeStatus(WZStatus.STARTING, callback);
        changeStatus(WZStatus.READY, callback);
        changeStatus(WZStatus.RUNNING, callback);
        return null;
    }

    /**
     * Ends the broadcast; the callback may be null when nobody is to be told.
     */
    public void endBroadcast(WZStatusCallback callback) {
        if (mStatus.isIdle()) {
            return;
        }
        changeStatus(WZStatus.STOPPING, callback);
        changeStatus(WZStatus.IDLE, callback);
    }

    private void changeStatus(int state, WZStatusCallback callback) {
        mStatus = new WZStatus(state);
        if (callback != null) {
            callback.onWZStatus(mStatus);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
