/*
 * Exposes the entry activity's enter and exit animation ids as public static, reassignable fields.
 */
package com.bytedance.ralrino.sdk.module.account.login.utils;

import android.support.annotation.Keep;

import g.channel.union.R;

@Keep
public class EntryActivityAnimUtils {
    public static int TT_EntryActivity_TRANS_IN = R.anim.push_bottom_in;
    public static int TT_EntryActivity_TRANS_OUT = R.anim.push_bottom_out;
}
