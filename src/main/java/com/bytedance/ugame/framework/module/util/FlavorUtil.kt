package com.bytedance.ugame.framework.module.util

import com.bytedance.ugame.core.api.BuildConfig

/** The tob flavor (business release). */
fun isTobFlavor(): Boolean = BuildConfig.FLAVOR == "tob"

/** The international flavor. */
fun isI18nFlavor(): Boolean = BuildConfig.FLAVOR == "i18n"
