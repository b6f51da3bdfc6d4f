/*
 * Registers 33 JavaScript-bridge call names, all prefixed "ttcjpay.", against methods of
 * H5Activity so a bridge dispatcher can look them up. Two static maps are shared by every
 * instance: sClassNameMap maps each call name to its host class, and sSubscriberInfoMap maps a
 * host class to a BridgeMethodInfo holding one BridgeContext per call name. A lookup through
 * getSubscriberInfoMap first fills the name map if it is empty, then, when the name is known,
 * resolves every method of that host by reflection and registers it, and finally copies the whole
 * class map into the caller's map. The name list and the registration list must name the same
 * calls, since the name map decides which class gets registered.
 */
package com.bytedance.sdk.bridge;

import com.android.ttcjpaysdk.web.H5Activity;
import com.ralrino.BridgeCallback;
import com.ralrino.BridgeMethodInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BridgeIndex_ttcjpaybase implements BridgeRegistry {
    
    
    /**
     * Keyed by host class; after a successful registration pass the single H5Activity entry holds
     * all 33 calls, and after a failed pass the entry is gone.
     */
    private static Map<Class<?>, BridgeMethodInfo> sSubscriberInfoMap = new HashMap<>();
    /**
     * Filled lazily by getSubscriberClassMap(); while it is empty, no name resolves to a class.
     */
    private static Map<String, Class<?>> sClassNameMap = new HashMap<>();

    /**
     * Only H5Activity triggers registration; any other class leaves both maps untouched. All 33
     * calls of H5Activity are registered together, whichever name led here, so one lookup of
     * "ttcjpay.pay" also makes "ttcjpay.showToast" available.
     */
    public void putSubscriberInfoMap(Class<?> cls) {


        if (cls.equals(H5Activity.class)) {


            // The whole block shares one try, so a failed method lookup stops the remaining
            // registrations at that point.
            try {

                // Each call resolves a method by its name and exact parameter types;
                // getDeclaredMethod does not search superclasses, so the method must be declared
                // on H5Activity itself, and a rename or signature change throws
                // NoSuchMethodException. The BridgeParam array lists one entry per method
                // parameter in the same order, with BridgeParam(1) standing in the callback slot.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("deviceInfo", BridgeCallback.class), // 映射到方法
                        "ttcjpay.deviceInfo", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                        }
                );

                // The bridge name need not match the Java method name: "ttcjpay.closeWebview" maps
                // to closeWebView, with its single String parameter read under the key "id".
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("closeWebView", String.class), // 映射到方法
                        "ttcjpay.closeWebview", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "id", "", false),
                        }
                );

                // Value entries pair the Java parameter type with a key and a fourth argument of
                // that type, "" for String and 0 for int; here the five entries line up with
                // openModalView's String, int, int, String, int signature in order.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("openModalView", String.class, int.class, int.class, String.class, int.class), // 映射到方法
                        "ttcjpay.CJModalView", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "url", "", false),
                            new BridgeParam(0, int.class, "enable_animation", 0, false),
                            new BridgeParam(0, int.class, "fullpage", 0, false),
                            new BridgeParam(0, String.class, "background_color", "", false),
                            new BridgeParam(0, int.class, "show_loading", 0, false),
                        }
                );

                // All five goH5 arguments are Strings, including hide_status_bar, so its fourth
                // argument is "" rather than 0.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("openH5", String.class, String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.goH5", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "title", "", false),
                            new BridgeParam(0, String.class, "url", "", false),
                            new BridgeParam(0, String.class, "hide_status_bar", "", false),
                            new BridgeParam(0, String.class, "background_color", "", false),
                            new BridgeParam(0, String.class, "back_button_color", "", false),
                        }
                );

                // "ttcjpay.setWebviewInfo" reads the same "id" key as closeWebview but goes to
                // setWebViewInfo.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("setWebViewInfo", String.class), // 映射到方法
                        "ttcjpay.setWebviewInfo", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "id", "", false),
                        }
                );

                // "ttcjpay.disableDragBack" lands on switchDragBack, whose int parameter is read
                // under the key "disable".
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("switchDragBack", int.class), // 映射到方法
                        "ttcjpay.disableDragBack", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, int.class, "disable", 0, false),
                        }
                );

                // Five Strings in order id, merchant_id, app_id, uid, mid; the keys and parameter
                // order must stay aligned with gotoCJUIComponent's signature.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("gotoCJUIComponent", String.class, String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.CJUIComponent", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "id", "", false),
                            new BridgeParam(0, String.class, "merchant_id", "", false),
                            new BridgeParam(0, String.class, "app_id", "", false),
                            new BridgeParam(0, String.class, "uid", "", false),
                            new BridgeParam(0, String.class, "mid", "", false),
                        }
                );

                // The third entry is the int "policy" because executeBackBlock's third parameter
                // is an int; entries must follow the signature's type order.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executeBackBlock", String.class, String.class, int.class, String.class, String.class), // 映射到方法
                        "ttcjpay.backBlock", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "title", "", false),
                            new BridgeParam(0, String.class, "context", "", false),
                            new BridgeParam(0, int.class, "policy", 0, false),
                            new BridgeParam(0, String.class, "confirm", "", false),
                            new BridgeParam(0, String.class, "cancel", "", false),
                        }
                );

                // An empty BridgeParam array matches a method resolved with no parameter types;
                // notifyWebViewVisibility takes no arguments.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("notifyWebViewVisibility"), // 映射到方法
                        "ttcjpay.setVisible", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                        }
                );

                // Three Strings, service, code and data, matching executeCloseAndCallback's three
                // String parameters.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executeCloseAndCallback", String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.closeCallback", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "service", "", false),
                            new BridgeParam(0, String.class, "code", "", false),
                            new BridgeParam(0, String.class, "data", "", false),
                        }
                );

                // Methods with a BridgeCallback take it as the first Java parameter, and the
                // BridgeParam(1) entry sits first to match; "data" is the second parameter.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executePay", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.pay", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "data", "", false),
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("goMerchant", String.class, String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.goMerchant", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "service", "", false),
                            new BridgeParam(0, String.class, "data", "", false),
                            new BridgeParam(0, String.class, "response", "", false),
                            new BridgeParam(0, String.class, "sign", "", false),
                            new BridgeParam(0, String.class, "sign_type", "", false),
                        }
                );

                // showLoading and hideLoading both take no parameters, so their arrays are empty.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("showLoading"), // 映射到方法
                        "ttcjpay.showLoading", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("hideLoading"), // 映射到方法
                        "ttcjpay.hideLoading", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                        }
                );

                // openPage takes two Strings, read under goto_type and url in that order.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("openPage", String.class, String.class), // 映射到方法
                        "ttcjpay.openPage", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "goto_type", "", false),
                            new BridgeParam(0, String.class, "url", "", false),
                        }
                );

                // Resolved as getAppIsInstalled(BridgeCallback, String); the bridge name
                // "ttcjpay.isAppInstalled" differs from the method name.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("getAppIsInstalled", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.isAppInstalled", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "open_url", "", false),
                        }
                );

                // Takes no parameters and so has an empty array, like setVisible, showLoading and
                // hideLoading.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("setDisableHistory"), // 映射到方法
                        "ttcjpay.disableHistory", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executeSendNotification", String.class, String.class), // 映射到方法
                        "ttcjpay.sendNotification", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "data", "", false),
                            new BridgeParam(0, String.class, "type", "", false),
                        }
                );

                // "ttcjpay.close" and "ttcjpay.closeWebview" are separate calls on different
                // methods: this one goes to closeCurrentActivity with an int "disable_animation".
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("closeCurrentActivity", int.class), // 映射到方法
                        "ttcjpay.close", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, int.class, "disable_animation", 0, false),
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("sendLog", String.class, String.class), // 映射到方法
                        "ttcjpay.sendLog", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "event", "", false),
                            new BridgeParam(0, String.class, "params", "", false),
                        }
                );

                // The largest signature: a callback followed by five Strings keyed url, method,
                // dataType, params and header, in that order, giving six BridgeParam entries for
                // six Java parameters.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("request", BridgeCallback.class, String.class, String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.request", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "url", "", false),
                            new BridgeParam(0, String.class, "method", "", false),
                            new BridgeParam(0, String.class, "dataType", "", false),
                            new BridgeParam(0, String.class, "params", "", false),
                            new BridgeParam(0, String.class, "header", "", false),
                        }
                );

                // callHostApp receives the callback plus a "method" and a "data" String, key names
                // other calls also use, bound here to this method's second and third parameters.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("callHostApp", BridgeCallback.class, String.class, String.class), // 映射到方法
                        "ttcjpay.callHostApp", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "method", "", false),
                            new BridgeParam(0, String.class, "data", "", false),
                        }
                );

                // notifyOrderResult and goMerchant share the same five keys and String types but
                // are registered under different names and methods.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("notifyOrderResult", String.class, String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.notifyOrderResult", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "service", "", false),
                            new BridgeParam(0, String.class, "data", "", false),
                            new BridgeParam(0, String.class, "response", "", false),
                            new BridgeParam(0, String.class, "sign", "", false),
                            new BridgeParam(0, String.class, "sign_type", "", false),
                        }
                );

                // encrypt and decrypt differ only in name and target method; both take a callback
                // plus a String "data".
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executeEncrypt", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.encrypt", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "data", "", false),
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("executeDecrypt", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.decrypt", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "data", "", false),
                        }
                );

                // "ttcjpay.login" maps to loginFailure, which takes only the callback.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("loginFailure", BridgeCallback.class), // 映射到方法
                        "ttcjpay.login", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("payInfo", BridgeCallback.class), // 映射到方法
                        "ttcjpay.payInfo", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                        }
                );

                // Four Strings and no callback, so the array starts with a value entry rather than
                // BridgeParam(1).
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("updatePayTypeInfo", String.class, String.class, String.class, String.class), // 映射到方法
                        "ttcjpay.updatePayTypeInfo", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(0, String.class, "default_pay_channel", "", false),
                            new BridgeParam(0, String.class, "pay_channels", "", false),
                            new BridgeParam(0, String.class, "app_id", "", false),
                            new BridgeParam(0, String.class, "merchant_id", "", false),
                        }
                );

                // Callback first, then url and referer as the two String parameters.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("requestWXH5Payment", BridgeCallback.class, String.class, String.class), // 映射到方法
                        "ttcjpay.requestWXH5Payment", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "url", "", false),
                            new BridgeParam(0, String.class, "referer", "", false),
                        }
                );

                // supportFile takes only the callback, so its array holds the single
                // BridgeParam(1).
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("supportFile", BridgeCallback.class), // 映射到方法
                        "ttcjpay.supportFile", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                        }
                );

                // "ttcjpay.setTitle" maps to setWebViewText, with title and subTitle as its two
                // String arguments after the callback.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("setWebViewText", BridgeCallback.class, String.class, String.class), // 映射到方法
                        "ttcjpay.setTitle", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "title", "", false),
                            new BridgeParam(0, String.class, "subTitle", "", false),
                        }
                );

                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("authAlipay", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.authAlipay", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "infoStr", "", false),
                        }
                );

                // Last registration; if every lookup above succeeded, the H5Activity entry in
                // sSubscriberInfoMap now holds all 33 calls.
                putSubscriberInfo(
                        H5Activity.class, // 接口对应的宿主
                        H5Activity.class.getDeclaredMethod("showToast", BridgeCallback.class, String.class), // 映射到方法
                        "ttcjpay.showToast", // 接口名字
                        "protected", // 接口对外可见范围
                        "ASYNC", // 接口响应所在线程
                        new BridgeParam[]{
                            new BridgeParam(1), // Callback 类型特殊处理
                            new BridgeParam(0, String.class, "message", "", false),
                        }
                );

            } catch (NoSuchMethodException e) {
                // Only NoSuchMethodException is caught; a reflective lookup that fails for another
                // reason, such as a SecurityException, propagates to the caller.
                e.printStackTrace();
                // Removing the entry discards the calls already registered earlier in this pass,
                // so H5Activity ends with no calls rather than a partial set; the next lookup of a
                // known name starts registration again with a fresh BridgeMethodInfo.
                sSubscriberInfoMap.remove(H5Activity.class);
            }
        }
    }

    /**
     * Looks up or creates the host's BridgeMethodInfo, so repeated calls for the same class share
     * one object, and adds a BridgeContext under the call name carrying the method, permission,
     * thread mode and parameter descriptions.
     */
    private static void putSubscriberInfo(Class<?> clazz, Method method, String constantName, String permission, String mode,
                                          BridgeParam[] paramsInfo) {
        // setAccessible(true) lets the dispatcher invoke the method reflectively even if
        // H5Activity declares it protected or private.
        method.setAccessible(true);
        BridgeMethodInfo info;
        if (sSubscriberInfoMap.containsKey(clazz)) {
            info = sSubscriberInfoMap.get(clazz);
        } else {
            info = new BridgeMethodInfo();
            sSubscriberInfoMap.put(clazz, info);
        }
        // The call name is used twice, as the key to addMethod and inside the BridgeContext; both
        // come from the same argument, so they always agree.
        info.addMethod(constantName, new BridgeContext(method, constantName, permission, mode, paramsInfo));
    }


    /**
     * Called per bridge name: it fills the name map on first use, registers the host class if the
     * name is known, and then copies every registered class into subscriberInfoMap. For
     * "ttcjpay.pay" the caller receives one entry, H5Activity, mapped to a BridgeMethodInfo with
     * all 33 calls; for an unknown name nothing new is registered and the caller receives only
     * whatever earlier lookups left, which may be nothing.
     */
    @Override
    public void getSubscriberInfoMap(Map<Class<?>, BridgeMethodInfo> subscriberInfoMap, String constantName) {
        // The 33 puts run only while the map is empty, which in this code means the first call.
        if(sClassNameMap.isEmpty()){
            getSubscriberClassMap();
        }
        // A name not in the map, such as any name without the "ttcjpay." prefix, skips
        // registration entirely.
        if(sClassNameMap.containsKey(constantName)){
            // Runs on every lookup of a known name, not just the first, so the 33 reflective
            // lookups and addMethod calls repeat each time; each repeat reuses the existing
            // BridgeMethodInfo.
            putSubscriberInfoMap(sClassNameMap.get(constantName));
        }
        // putAll copies the mappings, so the caller's map holds the same BridgeMethodInfo objects
        // as the static map.
        subscriberInfoMap.putAll(sSubscriberInfoMap);

    }

    /**
     * Records every bridge name against its host class; each of the 33 names registered in
     * putSubscriberInfoMap appears here, and a name added there but left out here would not
     * trigger registration when looked up by itself.
     */
    private void getSubscriberClassMap(){
        try {
        // Putting the same key again replaces the value with the same class, so calling this
        // method repeatedly leaves the map unchanged.
        sClassNameMap.put("ttcjpay.deviceInfo", H5Activity.class);
        sClassNameMap.put("ttcjpay.closeWebview", H5Activity.class);
        sClassNameMap.put("ttcjpay.CJModalView", H5Activity.class);
        sClassNameMap.put("ttcjpay.goH5", H5Activity.class);
        sClassNameMap.put("ttcjpay.setWebviewInfo", H5Activity.class);
        sClassNameMap.put("ttcjpay.disableDragBack", H5Activity.class);
        sClassNameMap.put("ttcjpay.CJUIComponent", H5Activity.class);
        sClassNameMap.put("ttcjpay.backBlock", H5Activity.class);
        sClassNameMap.put("ttcjpay.setVisible", H5Activity.class);
        sClassNameMap.put("ttcjpay.closeCallback", H5Activity.class);
        sClassNameMap.put("ttcjpay.pay", H5Activity.class);
        sClassNameMap.put("ttcjpay.goMerchant", H5Activity.class);
        sClassNameMap.put("ttcjpay.showLoading", H5Activity.class);
        sClassNameMap.put("ttcjpay.hideLoading", H5Activity.class);
        sClassNameMap.put("ttcjpay.openPage", H5Activity.class);
        sClassNameMap.put("ttcjpay.isAppInstalled", H5Activity.class);
        sClassNameMap.put("ttcjpay.disableHistory", H5Activity.class);
        sClassNameMap.put("ttcjpay.sendNotification", H5Activity.class);
        sClassNameMap.put("ttcjpay.close", H5Activity.class);
        sClassNameMap.put("ttcjpay.sendLog", H5Activity.class);
        sClassNameMap.put("ttcjpay.request", H5Activity.class);
        sClassNameMap.put("ttcjpay.callHostApp", H5Activity.class);
        sClassNameMap.put("ttcjpay.notifyOrderResult", H5Activity.class);
        sClassNameMap.put("ttcjpay.encrypt", H5Activity.class);
        sClassNameMap.put("ttcjpay.decrypt", H5Activity.class);
        sClassNameMap.put("ttcjpay.login", H5Activity.class);
        sClassNameMap.put("ttcjpay.payInfo", H5Activity.class);
        sClassNameMap.put("ttcjpay.updatePayTypeInfo", H5Activity.class);
        sClassNameMap.put("ttcjpay.requestWXH5Payment", H5Activity.class);
        sClassNameMap.put("ttcjpay.supportFile", H5Activity.class);
        sClassNameMap.put("ttcjpay.setTitle", H5Activity.class);
        sClassNameMap.put("ttcjpay.authAlipay", H5Activity.class);
        // Last of the 33 names; the count and spelling match the registrations above, for example
        // "ttcjpay.closeWebview" with a lowercase v in both places.
        sClassNameMap.put("ttcjpay.showToast", H5Activity.class);

        } catch (Exception e) {
            // Any exception is only printed, leaving whatever names were put before it in place.
            e.printStackTrace();
        }
    }
    /**
     * Unlike the lookup path, this runs the 33 puts on every call rather than only when the map is
     * empty, then copies all name-to-class pairs into the caller's map, each value being
     * H5Activity. It registers no methods; sSubscriberInfoMap is filled only through
     * putSubscriberInfoMap.
     */
    @Override
    public void getSubscriberClassMap(Map<String, Class<?>> subscriberClassMap) {
        getSubscriberClassMap();
        subscriberClassMap.putAll(sClassNameMap);

    }
}
