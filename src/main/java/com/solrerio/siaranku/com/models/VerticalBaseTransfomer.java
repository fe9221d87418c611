package com.solrerio.siaranku.com.models;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base for ViewPager page transformers that page vertically. When paging is enabled, each page
 * cancels the pager's horizontal slide and moves up or down by its own height instead; subclasses
 * add their own effect in onTransform.
 */
public abstract class VerticalBaseTransfomer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (isPagingEnabled()) {
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }
        onTransform(page, position);
    }

    /**
     * Called for each page; position is 0 for the current page, -1 for the one before, 1 for the
     * one after.
     */
    protected abstract void onTransform(View view, float position);

    /**
     * Whether pages move vertically. Off by default, so pages slide as the pager moves them.
     */
    public boolean isPagingEnabled() {
        return false;
    }
}
