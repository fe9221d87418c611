/*
 * A vertical page transformer that leaves each view unchanged and always reports paging enabled.
 */
package com.solrerio.siaranku.com.models;

import android.view.View;

public class VerticalDefaultTransformer extends VerticalBaseTransfomer {

    @Override
    protected void onTransform(View view, float position) {

    }
    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
