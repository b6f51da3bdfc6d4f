package g.channel.union;

/**
 * Implemented by CallCanceler, which cancels its wrapped call only while it is still pending.
 */
public interface Cancelable {

    /**
     * 取消指定请求
     */
    void cancel();

}
