package com.bytedance.ugame.module.pay.api;

import java.io.Serializable;

/**
 * 支付单的基础类
 */
public class PayInfo implements Serializable {
}
