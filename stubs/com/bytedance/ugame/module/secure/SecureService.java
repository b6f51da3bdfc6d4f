// Stand-in for the host SDK's security module: keeps the reported scenes and user, and passes every check code.
package com.bytedance.ugame.module.secure;

import android.app.Activity;

import com.bytedance.ugame.module.secure.api.ISecureService;
import com.bytedance.ugame.module.secure.api.PopCheckCodeCallback;

import java.util.ArrayList;
import java.util.List;

public class SecureService implements ISecureService {
    public final List<String> reports = new ArrayList<>();
    public int userType;
    public String openId;

    @Override
    public void reportNow(String scene) {
        reports.add(scene);
    }

    @Override
    public void setUserInfo(int userType, String openId) {
        this.userType = userType;
        this.openId = openId;
    }

    @Override
    public void popCheckCode(Activity activity, String language, String sessionValue, int methodCode, PopCheckCodeCallback callback) {
        callback.dialogOnReady();
        callback.dialogOnResult(true, sessionValue);
    }

    @Override
    public void closeCheckCode() {
    }
}
