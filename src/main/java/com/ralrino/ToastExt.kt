package com.ralrino

import android.content.Context

/** A short toast with the text; nothing for a null context or empty text. */
fun Context?.showToast(msg: String?) = ToastUtils.showToast(this, msg)
