package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;

/**
 * Body of the visitor status answer; callers only check the response code.
 */
@Keep
public class VisitorStatusInfo {
}
