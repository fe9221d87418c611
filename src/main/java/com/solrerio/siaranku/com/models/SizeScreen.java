package com.solrerio.siaranku.com.models;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class SizeScreen {

    /**
     * The display size in pixels: x is the width and y the height, in the current orientation.
     */
    public static Point get(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
