/*
 * Runs real HTTP calls built by RetrofitService against an in-process HttpServer on a free
 * loopback port, whose address becomes the SDK server URL for each test. The handler records
 * method, URI and body (or the X-Env header when the body is empty) into received. It answers with
 * the current status and reply, which a test may change before calling. The tests cover a form
 * POST parsed into ApiResponse2, an absolute URL passed to an API method that still reaches the
 * server URL, and LiveData calls that yield an ApiResponse on success and on HTTP 500.
 */
package com.bytedance.ugame.framework.module.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;

import com.bytedance.ralrino.sdk.module.account.api.AccountApi;
import com.bytedance.ralrino.sdk.module.account.api.AuthorizeApi;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ugame.channel.pay.api.IOrderApi;
import com.bytedance.ugame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.sun.net.httpserver.HttpServer;

import g.channel.union.ApiResponse2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class RetrofitServiceTest {
    private HttpServer server;
    private String received;
    private int status = 200;
    private String reply = "{\"code\":0,\"data\":\"order-1\",\"msg\":\"success\"}";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port; the real port is read back when the server URL is
        // set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes next() return the whole body as one token. hasNext() is false
            // for an empty body, so a GET records the X-Env header instead.
            Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + (in.hasNext() ? in.next() : exchange.getRequestHeaders().getFirst("X-Env"));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Passing the exact byte count makes the response fixed-length rather than chunked.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Requests from RetrofitService built after this point arrive here even when a test passes
        // another base URL, as the order, absolute-URL and login tests show.
        SdkCoreData.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Cleared because SdkCoreData is a shared singleton and the URL would otherwise point
        // later tests at a stopped server.
        SdkCoreData.getInstance().setServerUrl(null);
        server.stop(0);
    }

    private SsResponse<ApiResponse2> createOrder() throws Exception {
        // GSDK_SERVER_URL is given as the base, yet the request is expected at the local server
        // under /gsdk/usdk/payment/order/create.
        IOrderApi api = new RetrofitService().getRetrofit(ChannelConstants.GSDK_SERVER_URL).create(IOrderApi.class);
        return api.createOrder(true, Collections.singletonMap("product_id", "p1")).execute();
    }

    @Test
    public void postsFormToServerUrlAndParsesBody() throws Exception {
        SsResponse<ApiResponse2> response = createOrder();

        // The form body is URL-encoded, so the single field shows as product_id=p1.
        assertEquals("POST /gsdk/usdk/payment/order/create product_id=p1", received);
        assertTrue(response.isSuccessful());
        assertEquals(0, response.body().code);
        assertEquals("order-1", response.body().data);
    }

    @Test
    public void absoluteUrlGoesToServerUrlWithQueryAndHeader() throws Exception {
        AuthorizeApi api = new RetrofitService().getRetrofit("https://api.example/").create(AuthorizeApi.class);
        SsResponse<String> response = api.ttAccountWithPassportGet(true, "https://passport.example/passport/auth",
                Collections.singletonMap("code", "c1"), Collections.singletonList(new Header("X-Env", "t")), null).execute();

        // The GET has no body, so the handler logs the X-Env value t after the URI. Only the path
        // and query of the absolute URL are kept.
        assertEquals("GET /passport/auth?code=c1 t", received);
        assertEquals(reply, response.body());
    }

    private ApiResponse<UserInfoResponse> login() throws Exception {
        // Replaced before the call so the reply parses as a UserInfoResponse with message ok. The
        // 500 test reuses this same body.
        reply = "{\"code\":0,\"message\":\"ok\"}";
        AccountApi api = new RetrofitService().getRetrofit("https://api.example/").create(AccountApi.class);
        LiveData<ApiResponse<UserInfoResponse>> live = api.login(true, Collections.<String, Object>singletonMap("token", "t1"));
        final List<ApiResponse<UserInfoResponse>> got = new ArrayList<>();
        // The loop below drains the main looper every 20 ms for up to 200 rounds (about 4 s) until
        // the observer receives a value. If none arrives, get(0) throws.
        live.observeForever(got::add);
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get(0);
    }

    @Test
    public void liveDataCallGivesParsedApiResponse() throws Exception {
        ApiResponse<UserInfoResponse> response = login();

        assertEquals("POST /sdk/usdk/account/login token=t1", received);
        assertTrue(response.isSuccessful());
        assertEquals("ok", response.body.message);
    }

    @Test
    public void liveDataCallOnServerErrorGivesNoBody() throws Exception {
        // Set before login() so the handler answers 500 with the JSON reply. The assertions expect
        // the status code kept and the body left null.
        status = 500;
        ApiResponse<UserInfoResponse> response = login();

        assertFalse(response.isSuccessful());
        assertEquals(500, response.httpStatusCode);
        assertNull(response.body);
    }
}
