/*
 * Queries the goods list through QueryGoodsImpl against the shared pay test server and records
 * each callback as text: "ok" with the goods on success, "failed" with its code otherwise. A
 * logged-in adult's query must return goods containing coin_60. An unknown open id must fail with
 * a code other than -1.
 */
package g.channel.union;

import com.bytedance.ugame.core.SdkEngine;
import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ugame.rocketapi.pay.RocketGoods;
import com.bytedance.ugame.sdk.module.core.internal.SdkConfig;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueryGoodsTest {
    /**
     * Each callback appends one line, and the tests expect exactly one.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PayTestServer.start();
        SdkEngine.getInstance().init(RuntimeEnvironment.getApplication(), new SdkConfig());
    }

    private void query(String openId) throws Exception {
        // Builds the params from JSON with Gson, filling in the open id, server id and role id
        // fields.
        QueryGoodsParams params = new Gson().fromJson("{\"sdkOpenId\":\"" + openId + "\",\"serverId\":\"s1\",\"roleId\":\"r1\"}", QueryGoodsParams.class);
        new QueryGoodsImpl().queryGoods(RuntimeEnvironment.getApplication(), params, null, new ICallback<RocketGoods>() {
            @Override
            public void onSuccess(RocketGoods goods) {
                answers.add("ok " + goods);
            }

            @Override
            public void onFailed(RocketGoods goods) {
                answers.add("failed " + goods.getCode());
            }
        });
        // Returns once a callback has answered or after five seconds, so an empty list means no
        // answer came.
        PayTestServer.idleUntil(() -> !answers.isEmpty(), 5000);
    }

    @After
    public void tearDown() {
        PayTestServer.reset();
    }

    @Test
    public void goodsOfTheServerReachTheCallback() throws Exception {
        query(PayTestServer.loginAdult("device-goods"));
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).startsWith("ok ") && answers.get(0).contains("coin_60"));
    }

    @Test
    public void anUnknownPlayerGetsTheServersError() throws Exception {
        query("nobody");
        assertEquals(1, answers.size());
        // Any failure code passes except -1, which the test reads as the server's own error
        // reaching the callback.
        assertTrue(answers.get(0), answers.get(0).startsWith("failed ") && !answers.get(0).equals("failed -1"));
    }
}
