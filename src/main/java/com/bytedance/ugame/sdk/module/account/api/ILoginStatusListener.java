/*
 * An empty interface that declares no methods.
 */
package com.bytedance.ugame.sdk.module.account.api;

public interface ILoginStatusListener {
}
