package g.channel.union;

public interface HttpClient {

    void enqueue(HttpRequest httpRequest);

    /**
     * 同步请求时：
     * 在网络线程里，执行此回调，请避免主线程阻塞
     */
    void enqueue(HttpRequest httpRequest, boolean sync);

    /**
     * http 同步/异步请求
     * @param httpRequest http请求参数，包含请求类型等
     * @param sync 同步/异步请求，是否在网络线程里，阻塞获取请求结果
     * @param json application/json 方式请求，请求参数是json，暂时不判断是否用 GET请求方式
     */
    void send(HttpRequest httpRequest, boolean sync, boolean json);

    /**
     * This is the only method that sends as GET. send and enqueue always build a form or JSON
     * body.
     */
    void enqueueGet(HttpRequest httpRequest);

    void cancelAll2();

    void cancelByTag(Object tag);

}
