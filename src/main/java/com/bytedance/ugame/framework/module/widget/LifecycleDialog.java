package com.bytedance.ugame.framework.module.widget;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * A dialog that is a LifecycleOwner: created on create, resumed while shown, destroyed when
 * dismissed, so LiveData observed with it stops with the dialog.
 */
public class LifecycleDialog extends Dialog implements LifecycleOwner {
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    public LifecycleDialog(@NonNull Context context) {
        super(context);
    }

    public LifecycleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LifecycleDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onStop();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
