/*
 * Plain session holder; sceneType defaults to 0 and the strings to null.
 */
package g.channel.union;

/**
 * @Description 会话信息
 */
public class SessionInfo {

    public int sceneType;
    public String appId;
    public String merchant_id;
    public String sessionKey;

}
