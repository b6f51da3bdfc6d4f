/*
 * Contract for fetching goods for a role, implemented by QueryGoodsImpl.
 */
package g.channel.union;

import android.content.Context;

import com.bytedance.ugame.framework.module.callback.ICallback;
import com.bytedance.ugame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ugame.rocketapi.pay.RocketGoods;

import java.util.HashMap;

/**
 * 获取商品
 */
public interface IQueryGoods {

    /**
     * QueryGoodsImpl merges extraParam into the request query, accepts a null extraParam, and does
     * nothing when the callback is null.
     */
    void queryGoods(Context activity, QueryGoodsParams params, HashMap<String,String> extraParam, ICallback<RocketGoods> 回调);
}
