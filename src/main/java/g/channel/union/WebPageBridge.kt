/*
 * Title bridge subclass whose internal constructor limits its creation to this module.
 */
package g.channel.union

import com.ralrino.TitleBridge

class WebPageBridge
internal constructor() : TitleBridge()
