package com.bytedance.ugame.sdk.module.account.api

/**
 * What the personal centre shows of the current user.
 */
data class PersonalInfo(val avatarUrl: String?, val nickname: String?, val mobile: String?)
