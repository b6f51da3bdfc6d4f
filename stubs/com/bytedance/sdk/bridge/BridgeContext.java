// Stand-in for the JS bridge library: one bridge method of a generated index (the Java method, its bridge name, privilege, thread and parameters).
package com.bytedance.sdk.bridge;

import java.lang.reflect.Method;

public class BridgeContext {
    public final Method method;
    public final String name;
    public final String privilege;
    public final String sync;
    public final BridgeParam[] params;

    public BridgeContext(Method method, String name, String privilege, String sync, BridgeParam[] params) {
        this.method = method;
        this.name = name;
        this.privilege = privilege;
        this.sync = sync;
        this.params = params;
    }
}
