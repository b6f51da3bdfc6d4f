package g.channel.union

import com.google.gson.annotations.SerializedName

/**
 * The "debug_panel_settings" value: whether the debug panel may be opened from the settings page.
 */
class DebugPanelConfig {
    @SerializedName("dp_enabled")
    var dpEnabled: Boolean = false
}
