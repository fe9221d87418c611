package com.lanteza.gocoder.sdk.android;

public final class R {

    public static final class attr {
        public static final int defaultCamera=0x7f01018f;
        public static final int frameSizePreset=0x7f010190;
        public static final int scaleMode=0x7f010191;
    }
    public static final class styleable {
        /** Attributes that can be used with a WZCameraView.
           @see #WZCameraView_defaultCamera
           @see #WZCameraView_frameSizePreset
           @see #WZCameraView_scaleMode
         */
        public static final int[] WZCameraView = {
            0x7f01018f, 0x7f010190, 0x7f010191
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#defaultCamera}
          attribute's value can be found in the {@link #WZCameraView} array.
        */
        public static final int WZCameraView_defaultCamera = 0;
        /**
          <p>This symbol is the offset where the {@link R.attr#frameSizePreset}
          attribute's value can be found in the {@link #WZCameraView} array.
        */
        public static final int WZCameraView_frameSizePreset = 1;
        /**
          <p>This symbol is the offset where the {@link R.attr#scaleMode}
          attribute's value can be found in the {@link #WZCameraView} array.
        */
        public static final int WZCameraView_scaleMode = 2;
    }
    public static final class id {
        public static final int back=0x7f0f004e;
        public static final int center=0x7f0f002a;
        public static final int crop=0x7f0f0056;
        public static final int fill=0x7f0f003a;
        public static final int frameSize1280x720=0x7f0f0050;
        public static final int frameSize1920x1080=0x7f0f0051;
        public static final int frameSize320x240=0x7f0f0052;
        public static final int frameSize3840x2160=0x7f0f0053;
        public static final int frameSize640x480=0x7f0f0054;
        public static final int frameSize960x540=0x7f0f0055;
        public static final int front=0x7f0f004f;
    }
}
