// Stand-in for the maker's settings library: a settings interface; its generated $$Impl takes new data here.
package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.SettingsData;

public interface ISettings {
    void updateSettings(SettingsData settingsData);
}
