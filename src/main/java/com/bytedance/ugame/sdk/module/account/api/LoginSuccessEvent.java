package com.bytedance.ugame.sdk.module.account.api;

/**
 * Posted on the EventBus after each successful login.
 */
public class LoginSuccessEvent {
}
