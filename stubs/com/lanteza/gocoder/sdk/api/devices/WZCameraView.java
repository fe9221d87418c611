// Stand-in for the GoCoder streaming SDK's WZCameraView (com.lanteza.gocoder.sdk.api.devices), because
// the SDK is not served by any package registry reached here. A device, kept plain: it lists the device's
// cameras through android.hardware.Camera, keeps the preview state and tells its listener, and draws the
// video background colour; it shows no camera picture. Its XML attributes (defaultCamera,
// frameSizePreset, scaleMode) are accepted and not read.
package com.lanteza.gocoder.sdk.api.devices;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import com.lanteza.gocoder.sdk.api.configuration.WZMediaConfig;
import com.lanteza.gocoder.sdk.api.errors.WZError;
import com.lanteza.gocoder.sdk.api.geometry.WZSize;
import com.lanteza.gocoder.sdk.api.graphics.WZColor;

/**
 * The camera preview, and the video source of a broadcast.
 */
public class WZCameraView extends View {

    public static final int SCALE_MODE_CROP = 0;
    public static final int SCALE_MODE_FILL = 1;

    /**
     * Told when the preview starts, stops or cannot start.
     */
    public interface PreviewStatusListener {

        void onWZCameraPreviewStarted(WZCamera camera, WZSize frameSize, int frameRate);

        void onWZCameraPreviewStopped(int cameraId);

        void onWZCameraPreviewError(WZCamera camera, WZError error);
    }

    private PreviewStatusListener mPreviewStatusListener = null;
    private WZCamera[] mCameras = null;
    private WZCamera mCamera = null;
    private final WZMediaConfig mCameraConfig = new WZMediaConfig();
    private int mScaleMode = SCALE_MODE_CROP;
    private WZColor mVideoBackgroundColor = null;

    private boolean mPreviewing = false;
    private boolean mPreviewPaused = false;

    public WZCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewReadyListener(PreviewStatusListener listener) {
        mPreviewStatusListener = listener;
    }

    /**
     * Takes the frame size and frame rate the preview runs at.
     */
    public void setCameraConfig(WZMediaConfig config) {
        mCameraConfig.set(config);
    }

    public void setScaleMode(int scaleMode) {
        mScaleMode = scaleMode;
        invalidate();
    }

    public void setVideoBackgroundColor(WZColor color) {
        mVideoBackgroundColor = color;
        invalidate();
    }

    /**
     * @return The device's cameras; empty when it has none.
     */
    public WZCamera[] getCameras() {
        if (mCameras == null) {
            int count = Camera.getNumberOfCameras();
            mCameras = new WZCamera[count];
            for (int i = 0; i < count; i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                mCameras[i] = new WZCamera(i, info.facing);
            }
        }
        return mCameras.clone();
    }

    /**
     * @return The active camera (at first the first back camera, or else the first camera), or null when
     * the device has none.
     */
    public WZCamera getCamera() {
        if (mCamera == null) {
            WZCamera[] cameras = getCameras();
            for (WZCamera camera : cameras) {
                if (camera.isBackFacing()) {
                    mCamera = camera;
                    break;
                }
            }
            if (mCamera == null && cameras.length > 0) {
                mCamera = cameras[0];
            }
        }
        return mCamera;
    }

    /**
     * Makes the camera with the given id the active one; a running preview goes on with it.
     */
    public void setCamera(int cameraId) {
        for (WZCamera camera : getCameras()) {
            if (camera.getCameraId() == cameraId && camera != getCamera()) {
                changeCamera(camera);
                return;
            }
        }
    }

    /**
     * Makes the next camera the active one; a running preview goes on with it.
     * @return The camera now active, or null when the device has none.
     */
    public WZCamera switchCamera() {
        WZCamera[] cameras = getCameras();
        WZCamera current = getCamera();
        if (cameras.length > 1) {
            for (int i = 0; i < cameras.length; i++) {
                if (cameras[i] == current) {
                    changeCamera(cameras[(i + 1) % cameras.length]);
                    break;
                }
            }
        }
        return getCamera();
    }

    public void startPreview() {
        WZCamera camera = getCamera();
        if (camera == null) {
            if (mPreviewStatusListener != null) {
                mPreviewStatusListener.onWZCameraPreviewError(null, new WZError("No camera on this device"));
            }
            return;
        }
        mPreviewing = true;
        mPreviewPaused = false;
        invalidate();
        if (mPreviewStatusListener != null) {
            mPreviewStatusListener.onWZCameraPreviewStarted(camera, mCameraConfig.getVideoFrameSize(), mCameraConfig.getVideoFramerate());
        }
    }

    public boolean isPreviewPaused() {
        return mPreviewPaused;
    }

    /**
     * Pauses a running preview, e.g. while the activity is paused.
     */
    public void onPause() {
        if (mPreviewing) {
            stopPreview();
            mPreviewPaused = true;
        }
    }

    /**
     * Resumes a preview paused by onPause.
     */
    public void onResume() {
        if (mPreviewPaused) {
            startPreview();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVideoBackgroundColor != null) {
            canvas.drawColor(mVideoBackgroundColor.toArgb());
        }
    }

    private void changeCamera(WZCamera camera) {
        boolean previewing = mPreviewing;
        if (previewing) {
            stopPreview();
        }
        mCamera = camera;
        if (previewing) {
            startPreview();
        }
    }

    private void stopPreview() {
        mPreviewing = false;
        if (mPreviewStatusListener != null) {
            mPreviewStatusListener.onWZCameraPreviewStopped(mCamera.getCameraId());
        }
    }
}
