/*
 * A Serializable config for the result page. Both lists start empty rather than null, and the
 * nested Banner and Notice types are Serializable too, so the whole object graph can be
 * serialized.
 */
package g.channel.union;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the result page shows under the result: banners and notices.
 */
public class ResultPageConfig implements Serializable {
    /**
     * An empty list, not null, means there is nothing to show.
     */
    public ArrayList<Banner> banners = new ArrayList<>();
    public ArrayList<Notice> notices = new ArrayList<>();
    public String configId;

    public static class Banner implements Serializable {
        public String bannerId;
        public String url;
    }

    public static class Notice implements Serializable {
        public String desc;
        public String name;
        public String noticeContent;
        public String noticeLink;
        public String noticeTitle;
    }
}
