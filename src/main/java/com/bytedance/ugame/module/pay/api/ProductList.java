package com.bytedance.ugame.module.pay.api;

/**
 * Product details answered to queryProductDetails and querySubscriptionDetails.
 */
public class ProductList {
}
