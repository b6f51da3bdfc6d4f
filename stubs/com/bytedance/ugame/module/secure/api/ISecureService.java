// Stand-in for the host SDK's security module: risk reports and the check-code (captcha) dialog.
package com.bytedance.ugame.module.secure.api;

import android.app.Activity;

import com.bytedance.ugame.framework.module.spi.IService;

public interface ISecureService extends IService {
    void reportNow(String scene);

    void setUserInfo(int userType, String openId);

    void popCheckCode(Activity activity, String language, String sessionValue, int methodCode, PopCheckCodeCallback callback);

    void closeCheckCode();
}
