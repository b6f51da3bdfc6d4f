/*
 * Exposes one getter returning a retrofit2 client Response.
 */
package g.channel.union;

import com.bytedance.retrofit2.client.Response;

public interface ResponseProvider {
    Response getResponse();
}
