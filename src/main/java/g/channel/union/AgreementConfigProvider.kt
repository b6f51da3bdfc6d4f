/*
 * Supplies agreement settings through the factory's create(), which delegates to getConfig(). Each
 * call builds a new AgreementConfig with days set to 30 and the two document URLs.
 */
package g.channel.union

import com.ralrino.ObjectFactory

class AgreementConfigProvider : ObjectFactory<AgreementConfig> {
    override fun create(): AgreementConfig {
        return getConfig()
    }

    fun getConfig(): AgreementConfig {
        return AgreementConfig().apply {
            days = 30
            userAgreementUrl = "https://cdn1.example/docs/user_agreement_1_2.html"
            privacyPolicyUrl = "https://cdn3.example/docs/privacy_policy_1_2.html"
        }
    }
}
