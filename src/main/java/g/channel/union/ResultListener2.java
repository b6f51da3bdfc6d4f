package g.channel.union;

/**
 * API结果监听器接口
 * 用于处理API调用的异步结果回调
 */
public interface ResultListener2 {

    /**
     * API调用结果回调
     * @param result API调用结果
     */
    void onResult(ApiResult result);
}
