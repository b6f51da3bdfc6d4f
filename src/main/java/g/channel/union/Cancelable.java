package g.channel.union;

/**
 * For operations that can be stopped after they have started.
 * Implemented by CallCanceler, which cancels its wrapped call only while it is still pending.
 */
public interface Cancelable {

    /**
     * 取消指定请求
     */
    void cancel();

}
