package g.channel.union;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Sends the account SDK's HTTP requests; the app config supplies it.
 */
public interface NetworkExecutor {
    HttpResponse executeGet(int id, String url, List<HttpHeader> headers) throws Exception;

    HttpResponse executePost(int id, String url, Map<String, String> params, List<HttpHeader> headers) throws Exception;

    HttpResponse executePostFile(int id, String url, Map<String, String> params, String fileKey, String filePath, List<HttpHeader> headers) throws Exception;

    /** The error code for a request that threw. */
    int getErrorCode(Context context, Throwable throwable);
}
