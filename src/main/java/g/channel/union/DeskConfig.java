/*
 * Cash-desk display settings: title text, logo, show flags, layout type, channel count, a list of
 * entries and result-page settings. It implements Serializable so it can travel in intent extras,
 * and ConfigEntry implements it too because the items list is written out with the config.
 */
package g.channel.union;

import java.io.Serializable;
import java.util.ArrayList;

public class DeskConfig implements Serializable{
    public String title;
    public String subtitle;
    public String logoUrl;
    public int showTitle;
    public int showBack;
    public int layoutType;
    public int channelCount;

    public ArrayList<ConfigEntry> items = new ArrayList<>();
    public ResultPageConfig settings = new ResultPageConfig();

    public static class ConfigEntry implements Serializable{
        public int entryType;
        public String name;
        public String url;
        public String description;
    }
}
