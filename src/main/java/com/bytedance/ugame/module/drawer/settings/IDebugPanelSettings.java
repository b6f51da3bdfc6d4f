/*
 * Declares the debug panel setting under the key debug_panel_settings, annotated with
 * DebugPanelDefault as default; IDebugPanelSettings$$Impl implements the getter from cached or
 * stored JSON.
 */
package com.bytedance.ugame.module.drawer.settings;

import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.ralrino.ConfigOption;
import com.ralrino.DebugPanelDefault;
import com.ralrino.DefaultValue;
import com.ralrino.SettingsKey;

import g.channel.union.DebugPanelConfig;

@SettingsKey("debug_panel_settings")
public interface IDebugPanelSettings extends ISettings {
    @ConfigOption(type = "example_owner", defaultText = "", key = "debug_panel_settings", group = "debug")
    @DefaultValue(DebugPanelDefault.class)
    DebugPanelConfig getDebugPanelConfig();
}
