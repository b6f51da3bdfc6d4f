package g.channel.union;

/**
 * API结果处理器基类
 * 处理AuthResponse结果并分发到相应的处理方法
 */
public abstract class ApiResultHandler extends ResponseCallback2<AuthResponse> {

    /**
     * 处理API请求结果
     * 根据结果状态分发到相应的处理方法
     * @param response 认证响应结果
     */
    @Override
    public void onResult(AuthResponse response) {
        // A null response throws NullPointerException here. Exactly one of the three callbacks
        // runs for each non-null response.
        if (response.success) {
            onSuccess(response);
        } else {
            if (response.isSessionExpired()) {
                // Dialog tips are shown only for a failed, session-expired response that carries
                // non-null tips. Every other failure goes to onFailure.
                if (response.dialogTips != null) {
                    onDialogTips(response, response.dialogTitle, response.dialogContent, response.dialogTips);
                } else {
                    onFailure(response);
                }
            } else {
                onFailure(response);
            }
        }
    }

    /**
     * 处理成功结果
     * @param response 认证响应结果
     */
    public abstract void onSuccess(AuthResponse response);

    /**
     * 处理失败结果
     * @param response 认证响应结果
     */
    public abstract void onFailure(AuthResponse response);

    /**
     * 处理对话框提示
     * @param response 认证响应结果
     * @param title 对话框标题
     * @param content 对话框内容
     * @param tip 提示信息
     */
    public abstract void onDialogTips(AuthResponse response, String title, String content, String tip);
}
