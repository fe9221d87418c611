package com.solrerio.siaranku.com.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FixSizerList {

    /**
     * Sets the list's height to the sum of its rows, dividers and padding, so a ListView inside a
     * ScrollView shows every row instead of scrolling on its own. Does nothing without an adapter.
     */
    public static void justifyListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        // Rows are measured at the list's width once it has one, so wrapping text gets its real
        // height; before the first layout they are measured unbounded.
        int width = listView.getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int count = adapter.getCount();
        int height = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            // As in ListView, a row whose own params give a fixed height gets exactly that height.
            ViewGroup.LayoutParams rowParams = row.getLayoutParams();
            int heightSpec = rowParams != null && rowParams.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(rowParams.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            row.measure(widthSpec, heightSpec);
            height += row.getMeasuredHeight();
        }
        if (count > 1) {
            height += listView.getDividerHeight() * (count - 1);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }
}
