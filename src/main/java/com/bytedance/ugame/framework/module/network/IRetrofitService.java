package com.bytedance.ugame.framework.module.network;

import com.bytedance.ugame.framework.module.spi.IService;

/**
 * Hands out the IRetrofit of a host.
 */
public interface IRetrofitService extends IService {
    IRetrofit getRetrofit(String host);
}
