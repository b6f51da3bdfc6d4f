// Stand-in for the JS bridge library: a generated index of bridge methods (BridgeIndex_*), looked up by bridge name.
package com.bytedance.sdk.bridge;

import com.ralrino.BridgeMethodInfo;

import java.util.Map;

public interface BridgeRegistry {
    void getSubscriberInfoMap(Map<Class<?>, BridgeMethodInfo> subscriberInfoMap, String name);

    void getSubscriberClassMap(Map<String, Class<?>> subscriberClassMap);
}
