// Stand-in for the JS bridge library: one parameter of a bridge method in a generated index (kind 1 the callback, kind 0 a value of the page's params by name).
package com.bytedance.sdk.bridge;

public class BridgeParam {
    public final int kind;
    public final Class<?> type;
    public final String name;
    public final Object defaultValue;
    public final boolean required;

    public BridgeParam(int kind) {
        this(kind, null, null, null, false);
    }

    public BridgeParam(int kind, Class<?> type, String name, Object defaultValue, boolean required) {
        this.kind = kind;
        this.type = type;
        this.name = name;
        this.defaultValue = defaultValue;
        this.required = required;
    }
}
