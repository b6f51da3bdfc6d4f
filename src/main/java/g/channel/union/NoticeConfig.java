/*
 * Holds a config id with lists of banners and notices, both starting empty. The nested Banner and
 * Notice classes are static and Serializable too, so a whole NoticeConfig, list contents included,
 * can go through Java serialization.
 */
package g.channel.union;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description 配置
 */
public class NoticeConfig implements Serializable {

    public String configId;
    public ArrayList<Banner> banners = new ArrayList<>();
    public ArrayList<Notice> notices = new ArrayList<>();

    public static class Banner implements Serializable {
        public String url;
        public String bannerId;
    }

    public static class Notice implements Serializable {
        public String name;
        public String noticeTitle;
        public String noticeContent;
        public String noticeLink;

        public String desc;
    }

}
