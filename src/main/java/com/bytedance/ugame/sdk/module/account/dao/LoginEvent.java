package com.bytedance.ugame.sdk.module.account.dao;

/**
 * Posted on the EventBus when the game server has logged the user in.
 */
public class LoginEvent {
}
