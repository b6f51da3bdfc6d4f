/*
 * Shows or hides a loading indicator over its content. If the registry supplies a text-loading
 * provider, the provider creates the indicator item and show and hide pass that item to its add
 * and remove callbacks. Otherwise a bundled layout is inflated, starts hidden and show and hide
 * toggle its visibility. isShowing reports the last requested state.
 */
package com.android.ttcjpaysdk.view;


import g.channel.union.R;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import g.channel.union.PayServiceRegistry;
import g.channel.union.TextLoadingProvider;

public class TTCJPayTextLoadingView extends FrameLayout {
    public TTCJPayTextLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public TTCJPayTextLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTCJPayTextLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private View rootView;
    private TextLoadingProvider loadingProvider;
    private Object loadingHandle;

    private void initView(Context context, AttributeSet attrs) {
        // The provider is looked up once, at construction; later registry changes don't affect
        // this view.
        loadingProvider = PayServiceRegistry.getInstance().getTextLoadingProvider();
        if (loadingProvider != null) {

            loadingHandle = loadingProvider.createItem(context, "\u52a0\u8f7d\u4e2d");
            // The handle is added only when it is a View, sized like this view in its layout (or
            // filling it when built in code). Otherwise the provider shows and hides it itself
            // through onItemAdded and onItemRemoved.
            if (loadingHandle instanceof View) {
                addView((View) loadingHandle, attrs == null ? generateDefaultLayoutParams() : generateLayoutParams(attrs));
            }
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.tt_cj_pay_view_text_loading_layout, this)
                    .findViewById(R.id.tt_cj_pay_text_loading_root_layout);
            rootView.setVisibility(GONE);
            // 拦截点击，避免穿透到下层
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private boolean isShow;

    /**
     * If the provider returned no handle, rootView is also null, so show and hide change only the
     * flag.
     */
    public void show() {
        isShow = true;
        if (loadingProvider != null && loadingHandle != null) {
            loadingProvider.onItemAdded(loadingHandle);
        } else if (rootView != null) {
            rootView.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        isShow = false;
        if (loadingProvider != null && loadingHandle != null) {
            loadingProvider.onItemRemoved(loadingHandle);
        } else if (rootView != null) {
            rootView.setVisibility(GONE);
        }
    }

    /**
     * Reflects the last show or hide call, not whether anything is actually visible.
     */
    public boolean isShowing() {
        return isShow;
    }


}
