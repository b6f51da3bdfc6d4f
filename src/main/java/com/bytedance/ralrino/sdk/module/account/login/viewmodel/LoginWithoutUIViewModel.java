/*
 * Keeps one flag, false until set, telling whether login runs without UI; it is held in a
 * ViewModel across configuration changes.
 */
package com.bytedance.ralrino.sdk.module.account.login.viewmodel;

import android.arch.lifecycle.ViewModel;

public class LoginWithoutUIViewModel extends ViewModel {
    private boolean loginWithoutUi;

    public boolean getLoginWithoutUi() {
        return loginWithoutUi;
    }

    public void setLoginWithoutUi(boolean loginWithoutUi) {
        this.loginWithoutUi = loginWithoutUi;
    }
}
