/*
 * A Dialog that runs its own LifecycleRegistry from its callbacks: ON_CREATE after onCreate,
 * ON_RESUME on onStart and ON_DESTROY on onStop. Observers registered with this owner therefore
 * become active while it is shown and are removed when it stops. When an animView is set,
 * showDialog fades it in over 200 ms after show, and hideWithAnimation fades it out before it
 * dismisses.
 */
package com.bytedance.ugame.framework.module.widget;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * A dialog that is a LifecycleOwner: created on create, resumed while shown, destroyed when
 * dismissed, so LiveData observed with it stops with the dialog.
 */
public class LifecycleDialog extends Dialog implements LifecycleOwner {
    /**
     * The dialog is the owner of the registry, which holds the state that getLifecycle returns.
     */
    private final LifecycleRegistry registry = new LifecycleRegistry(this);
    private View animView;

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
        // Sending ON_RESUME moves the registry through STARTED to RESUMED, so LiveData observers
        // start getting values once the dialog starts.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        // ON_DESTROY is sent before super.onStop, so observers are removed while the dialog is
        // still whole.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onStop();
    }

    /**
     * The view that fades in on showDialog and out on hideWithAnimation.
     */
    public void setAnimView(View view) {
        animView = view;
    }

    public void showDialog() {
        show();
        if (animView != null) {
            // Alpha goes to 0 first, so the fade always starts from invisible, even after an
            // earlier hide left the view at another alpha.
            animView.setAlpha(0f);
            animView.animate().alpha(1f).setDuration(200);
        }
    }

    public void hideWithAnimation() {
        // With no view to animate, the dialog is dismissed at once.
        if (animView == null) {
            dismiss();
            return;
        }
        // dismiss runs only when the 200 ms fade-out ends.
        animView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
