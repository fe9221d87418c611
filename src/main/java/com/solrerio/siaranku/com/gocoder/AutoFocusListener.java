package com.solrerio.siaranku.com.gocoder;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lanteza.gocoder.sdk.api.devices.WZCamera;
import com.lanteza.gocoder.sdk.api.devices.WZCameraView;

/**
 * Touch focus for the camera preview: a single tap focuses once, a double tap goes back to continuous
 * focus. Modes the active camera does not support are left alone.
 */
public class AutoFocusListener extends GestureDetector.SimpleOnGestureListener {

    private WZCameraView mCameraView;

    /**
     * @param context The activity the touches come from.
     * @param cameraView The preview whose active camera is focused.
     */
    public AutoFocusListener(Context context, WZCameraView cameraView) {
        mCameraView = cameraView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return setFocusMode(WZCamera.FOCUS_MODE_AUTO);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return setFocusMode(WZCamera.FOCUS_MODE_CONTINUOUS);
    }

    private boolean setFocusMode(int focusMode) {
        WZCamera activeCamera = mCameraView.getCamera();
        if (activeCamera != null && activeCamera.hasCapability(focusMode)) {
            activeCamera.setFocusMode(focusMode);
            return true;
        }
        return false;
    }
}
