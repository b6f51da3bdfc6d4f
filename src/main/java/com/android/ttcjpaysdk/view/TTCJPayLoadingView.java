/*
 * Overlays a loading layout that is inflated into this FrameLayout and hidden at start. show and
 * hide switch that layout between visible and gone, and they record the state in a flag that
 * isShowing returns.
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


public class TTCJPayLoadingView extends FrameLayout {
    private View rootLayout;
    /**
     * Tracks calls to show and hide, not the layout's actual visibility.
     */
    private boolean isShow;

    public TTCJPayLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public TTCJPayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTCJPayLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.tt_cj_pay_view_loading_layout, this);
        this.rootLayout = rootView.findViewById(R.id.tt_cj_pay_loading_root_layout);
        // 8 is View.GONE, so the overlay takes no space until show is called.
        this.rootLayout.setVisibility(8);
        // Swallows clicks so the views below cannot be touched while loading.
        this.rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void show() {
        this.isShow = true;
        if (this.rootLayout != null) {
            // 0 is View.VISIBLE.
            this.rootLayout.setVisibility(0);
        }

    }

    public void hide() {
        this.isShow = false;
        if (this.rootLayout != null) {
            this.rootLayout.setVisibility(8);
        }

    }

    public boolean isShowing() {
        return this.isShow;
    }
}
