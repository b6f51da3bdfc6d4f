package g.channel.union

import com.ralrino.TTMultiProvider

/**
 * The plugin's instance of the ad SDK's multi-process provider: the system never creates a
 * plugin's providers, so the host's provider entry gets this one through IAdProviderService.
 */
class TTMultiProviderProxy : TTMultiProvider()
