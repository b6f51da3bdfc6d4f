package com.ralrino

import g.channel.union.DebugPanelConfig

/**
 * The debug panel setting when the server sent none: the panel stays closed.
 */
class DebugPanelDefault {
    fun create(): DebugPanelConfig = DebugPanelConfig()
}
