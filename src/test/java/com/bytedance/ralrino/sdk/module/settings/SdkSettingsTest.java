/*
 * Checks that updateSettings persists the parsed settings in the "sdk_settings" preferences, not
 * just in memory, by reading them back through a second impl built on the same preference file.
 */
package com.bytedance.ralrino.sdk.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.news.common.settings.api.SettingsData;
import com.ralrino.AppContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    @Test
    public void implReadsTheValueItStored() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        // A fresh impl: the one SettingsManager keeps may hold what an earlier test's fetch stored.
        ISdkSettings settings = new ISdkSettings$$Impl(new com.ralrino.PreferenceEditor(RuntimeEnvironment.getApplication(), "sdk_settings"));
        // Nothing has been stored yet, so the getter has no settings to return.
        assertNull(settings.getSdkSettings());

        // The value under "sdk_settings" is itself a JSON string, whose fields are what the
        // asserts below read back.
        JSONObject app = new JSONObject().put("sdk_settings", "{\"mWhiteList\":[\"app1\"],\"mFunctionConfig\":\"pay\"}");
        settings.updateSettings(new SettingsData(app, "t1"));

        // A new instance has no in-memory state, so these values can only come from storage.
        ISdkSettings fresh = new ISdkSettings$$Impl(new com.ralrino.PreferenceEditor(RuntimeEnvironment.getApplication(), "sdk_settings"));
        assertEquals("app1", fresh.getSdkSettings().mWhiteList.get(0));
        assertEquals("pay", fresh.getSdkSettings().mFunctionConfig);
    }
}
