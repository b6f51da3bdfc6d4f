package com.bytedance.ugame.framework.module.network;

/**
 * Creates API interfaces for one base URL.
 */
public interface IRetrofit {
    <T> T create(Class<T> service);
}
