// Stand-in for the JS bridge library: the bridge methods that one host class serves, by bridge name.
package com.ralrino;

import com.bytedance.sdk.bridge.BridgeContext;

import java.util.HashMap;
import java.util.Map;

public class BridgeMethodInfo {
    private final Map<String, BridgeContext> methods = new HashMap<>();

    public void addMethod(String name, BridgeContext context) {
        methods.put(name, context);
    }
}
