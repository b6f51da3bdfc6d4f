/*
 * Keeps a single compatibility flag in a ViewModel so it survives configuration changes; it is
 * false until set.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.arch.lifecycle.ViewModel;

public class DouyinCompatibilityViewModel extends ViewModel {
    private boolean douyinCompatible;

    public boolean getDouyinCompatible() {
        return douyinCompatible;
    }

    public void setDouyinCompatible(boolean douyinCompatible) {
        this.douyinCompatible = douyinCompatible;
    }
}
