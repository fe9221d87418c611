// Stand-in for the GoCoder streaming SDK's WZCamera (com.lanteza.gocoder.sdk.api.devices), because the
// SDK is not served by any package registry reached here. A device, kept plain: it describes one of the
// device's cameras as android.hardware.Camera reports it (frame sizes and focus modes) and sends no
// video.
package com.lanteza.gocoder.sdk.api.devices;

import android.hardware.Camera;

import com.lanteza.gocoder.sdk.api.configuration.WZMediaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera of the device. A capability number is the focus mode it allows.
 */
public class WZCamera {

    public static final int FOCUS_MODE_AUTO = 2;
    public static final int FOCUS_MODE_CONTINUOUS = 3;

    private final int mCameraId;
    private final int mFacing;
    private int mFocusMode = FOCUS_MODE_AUTO;

    private WZMediaConfig[] mSupportedConfigs = null;
    private List<String> mFocusModes = null;

    WZCamera(int cameraId, int facing) {
        mCameraId = cameraId;
        mFacing = facing;
    }

    public int getCameraId() {
        return mCameraId;
    }

    boolean isBackFacing() {
        return mFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * @return The frame sizes the camera can deliver, or none while it cannot be opened.
     */
    public WZMediaConfig[] getSupportedConfigs() {
        readParameters();
        return mSupportedConfigs != null ? mSupportedConfigs.clone() : new WZMediaConfig[0];
    }

    public boolean hasCapability(int capability) {
        readParameters();
        String focusMode = toCameraFocusMode(capability);
        return mFocusModes != null && focusMode != null && mFocusModes.contains(focusMode);
    }

    public void setFocusMode(int focusMode) {
        if (hasCapability(focusMode)) {
            mFocusMode = focusMode;
        }
    }

    private static String toCameraFocusMode(int focusMode) {
        switch (focusMode) {
            case FOCUS_MODE_AUTO:
                return Camera.Parameters.FOCUS_MODE_AUTO;
            case FOCUS_MODE_CONTINUOUS:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            default:
                return null;
        }
    }

    /**
     * Opens the camera once to read what it supports. Nothing is kept when it cannot be opened (no
     * permission yet, or in use), so a later call tries again.
     */
    private void readParameters() {
        if (mSupportedConfigs != null) {
            return;
        }
        Camera camera = null;
        try {
            camera = Camera.open(mCameraId);
            Camera.Parameters parameters = camera.getParameters();

            List<WZMediaConfig> configs = new ArrayList<>();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    WZMediaConfig config = new WZMediaConfig();
                    config.setVideoFrameSize(size.width, size.height);
                    configs.add(config);
                }
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            mFocusModes = focusModes != null ? new ArrayList<>(focusModes) : new ArrayList<String>();
            mSupportedConfigs = configs.toArray(new WZMediaConfig[configs.size()]);
        } catch (RuntimeException e) {
            mFocusModes = null;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
