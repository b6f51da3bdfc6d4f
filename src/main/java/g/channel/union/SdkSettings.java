package g.channel.union;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK-wide settings (sdk_settings): app ids on the whitelist and the feature switches.
 */
public class SdkSettings {
    public List<String> mWhiteList = new ArrayList<>();
    public String mFunctionConfig = "";
}
