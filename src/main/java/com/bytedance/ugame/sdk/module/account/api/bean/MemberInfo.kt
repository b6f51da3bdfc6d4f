/*
 * A Gson bean for the member API answer. A key missing from the JSON leaves its field at 0, false
 * or null.
 */
package com.bytedance.ugame.sdk.module.account.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Membership level of the current user as the member API returns it.
 */
class MemberInfo {
    @SerializedName("level")
    var level: Int = 0
    /**
     * A Boolean flag, not a level number.
     */
    @SerializedName("next_level")
    var nextLevel: Boolean = false
    @SerializedName("experience")
    var experience: Int = 0
    @SerializedName("current_lowest_experience")
    var currentLowestExperience: Int = 0
    /**
     * nextLevelExperience sits beside currentLowestExperience and experience; this class does no
     * arithmetic with them.
     */
    @SerializedName("next_level_experience")
    var nextLevelExperience: Int = 0
    @SerializedName("rule_url")
    var ruleUrl: String? = null
    @SerializedName("privilege_url")
    var privilegeUrl: String? = null
}
