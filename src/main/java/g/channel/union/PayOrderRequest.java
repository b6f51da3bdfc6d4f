/*
 * Holds the data for a pay order request. The constructor copies the product, role and locale
 * fields from a pay info object, adds the channel id, the device id from the app log context and a
 * creation time in seconds, and fixes os to android. The getters and setters expose every field.
 * The fields the constructor does not set start from their Java defaults until a setter fills
 * them, except remark, which starts as an empty string.
 */
package g.channel.union;

import com.bytedance.ugame.framework.module.applog.AppLogContext;
import com.bytedance.ugame.rocketapi.pay.RocketPayInfo;

import org.json.JSONObject;

public class PayOrderRequest {
    /**
     * No constructor assignment: stays null until setAppId is called.
     */
    private String appId;           //应用ID
    private String sdkOpenId;       //用户ID
    private String channelId;       //渠道ID
    private String productId;       //商品ID
    private long createTime;        //创建时间（秒）
    private String serverId;        //游戏服ID
    private String roleId;          //游戏角色ID
    private String roleName;        //游戏角色名称
    private String roleLevel;       //游戏角色等级
    /**
     * Stored as int, whereas roleLevel is kept as a string.
     */
    private int roleVipLevel;       //角色VIP等级
    private String extraInfo;
    private String os;              //操作系统（默认：android）
    private String deviceId;        //设备ID
    private String appRegion;       //游戏所在区域
    private String appLanguage;     //游戏语言
    private String activity;
    /**
     * Not set by the constructor, so it reads 0 until setExpireTime is called.
     */
    private long expireTime;
    /**
     * Starts empty rather than null, so getRemark returns "" on a fresh object.
     */
    private String remark = "";

    /**
     * Takes a snapshot of payParams. Later changes to payParams are not seen here, and each field
     * can still be replaced through its setter.
     */
    public PayOrderRequest(String channelId, RocketPayInfo payParams) {
        this.sdkOpenId = payParams.getSdkOpenId();
        this.channelId = channelId;
        this.productId = payParams.getProductId();
        // Milliseconds are divided by 1000 with integer division, so 12345678 ms becomes 12345
        // seconds.
        this.createTime = System.currentTimeMillis() / 1000;
        this.serverId = payParams.getServerId();
        this.roleId = payParams.getRoleId();
        this.roleName = payParams.getRoleName();
        this.roleVipLevel = payParams.getRoleVipLevel();
        this.roleLevel = payParams.getRoleLevel();
        this.extraInfo = payParams.getExtraInfo();
        this.os = "android";
        // The device id comes from the app log context when the object is built, not from
        // payParams.
        this.deviceId = AppLogContext.getInstance().getServerDeviceId();
        this.appRegion = payParams.getAppRegion();
        this.appLanguage = payParams.getAppLanguage();
        this.activity = payParams.getActivity();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(int roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAppRegion() {
        return appRegion;
    }

    public void setAppRegion(String appRegion) {
        this.appRegion = appRegion;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getActivity() {
        // 为空时返回空 JSON 对象，不修改字段
        return activity == null ? new JSONObject().toString() : activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
