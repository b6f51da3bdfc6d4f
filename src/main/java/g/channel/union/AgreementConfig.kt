package g.channel.union

import com.google.gson.annotations.SerializedName

/**
 * The account settings' agreement part: the user agreement and privacy policy pages and the
 * number of days before the agreement is asked again; the minutes a local avatar or nickname edit
 * is shown before the server's personal info is fetched again.
 */
class AgreementConfig {
    @SerializedName("days")
    var days: Int = 0
    @SerializedName("user_agreement_url")
    var userAgreementUrl: String? = null
    @SerializedName("privacy_policy_url")
    var privacyPolicyUrl: String? = null
    @SerializedName("info_update_interval")
    var infoUpdateIntervalMinutes: Int = 0
}
