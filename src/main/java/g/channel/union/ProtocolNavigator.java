/*
 * Opens the protocol screen: a list of ProtocolInfo goes into a Bundle under "protocol_info", with
 * "protocol_from_usercenter" set to false, and the fragment is handed to the Navigator registered
 * for R.id.my_nav_host_fragment. Navigation happens only when the Activity is non-null and not
 * finishing and a Navigator is found; otherwise nothing is shown. buildDefaultProtocolList
 * supplies a two-entry list, user agreement and privacy policy, with titles from app resources and
 * URLs from AccountSettings, which callers can pass to the show methods.
 */
package g.channel.union;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import com.bytedance.news.common.settings.SettingsManager;
import com.bytedance.ralrino.sdk.module.account.settings.AccountSettings;

import java.util.ArrayList;

public class ProtocolNavigator {

    public static void showProtocolFragment(Activity activity, ArrayList<ProtocolInfo> protocolList, Fragment currentFragment, String userTag) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("protocol_info", protocolList);
        bundle.putBoolean("protocol_from_usercenter", false);
        // Arguments are set on the caller's fragment before the Activity check, so they are
        // replaced even when navigation is skipped; the fragment is then tagged with userTag.
        currentFragment.setArguments(bundle);
        if (activity != null && !activity.isFinishing()) {
            Navigator navHostFragment = NavigatorRegistry.get(R.id.my_nav_host_fragment);
            if (navHostFragment != null) {
                navHostFragment.navigate(currentFragment, userTag);
            }
        }
    }

    public static void showProtocolPage(Activity activity, ArrayList<ProtocolInfo> protocolList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("protocol_info", protocolList);
        bundle.putBoolean("protocol_from_usercenter", false);
        if (activity != null && !activity.isFinishing()) {
            Fragment protocolFragment = new ProtocolFragment();
            protocolFragment.setArguments(bundle);
            Navigator navHostFragment = NavigatorRegistry.get(R.id.my_nav_host_fragment);
            if (navHostFragment != null) {
                navHostFragment.navigate(protocolFragment, "ProtocolFragment");
            }
        }
    }

    public static void showProtocolPageWithBundle(Activity activity, ArrayList<ProtocolInfo> protocolList, Bundle bundle) {
        // A null bundle is not replaced, so the new fragment then gets null arguments and no
        // protocol list.
        if (bundle != null) {
            bundle.putSerializable("protocol_info", protocolList);
            bundle.putBoolean("protocol_from_usercenter", false);
        }

        if (activity != null && !activity.isFinishing()) {
            Fragment protocolFragment = new ProtocolFragment();
            protocolFragment.setArguments(bundle);
            Navigator navHostFragment = NavigatorRegistry.get(R.id.my_nav_host_fragment);
            if (navHostFragment != null) {
                navHostFragment.navigate(protocolFragment, "ProtocolFragment");
            }
        }
    }

    public static ArrayList<ProtocolInfo> buildDefaultProtocolList() {
        // Returns null rather than an empty list when there is no app context or resources, so
        // callers must check the result before showing it.
        if (SdkCoreData.getInstance().getAppContext() == null ||
                SdkCoreData.getInstance().getAppContext().getResources() == null
        ) {
            return null;
        }
        ProtocolInfo gSDKProtocolInfo_service = new ProtocolInfo();
        gSDKProtocolInfo_service.protocolTitle = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_user_center_user_agreement);
        gSDKProtocolInfo_service.protocolUrl = SettingsManager.obtain(AccountSettings.class).getAccountConfig().getUserAgreementUrl();
        ProtocolInfo gSDKProtocolInfo_privacy = new ProtocolInfo();
        gSDKProtocolInfo_privacy.protocolTitle = SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_user_center_privacy_policy);
        gSDKProtocolInfo_privacy.protocolUrl = SettingsManager.obtain(AccountSettings.class).getAccountConfig().getPrivacyPolicyUrl();

        // The order is fixed: user agreement first, then privacy policy.
        ArrayList<ProtocolInfo> protocolArr = new ArrayList<>();
        protocolArr.add(gSDKProtocolInfo_service);
        protocolArr.add(gSDKProtocolInfo_privacy);
        return protocolArr;
    }
}
