/*
 * Caps a RecyclerView's measured height by replacing the incoming height spec with an AT_MOST spec
 * of a fixed maximum.
 */
package com.bytedance.ralrino.sdk.module.account.login.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class RecyclerLinearLayoutManager extends LinearLayoutManager {
    private int maxHeight;

    public RecyclerLinearLayoutManager(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    /**
     * hSpec is ignored: 900 px of rows with maxHeight 600 measures 600, while 300 px measures 300.
     */
    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        int maxHeightSpec = View.MeasureSpec.makeMeasureSpec(
                maxHeight, View.MeasureSpec.AT_MOST);
        super.setMeasuredDimension(childrenBounds, wSpec, maxHeightSpec);
    }
}
