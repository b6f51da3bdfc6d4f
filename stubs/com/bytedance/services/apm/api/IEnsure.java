// Stand-in for the maker's APM library: reports a state the code should never reach.
package com.bytedance.services.apm.api;

public interface IEnsure {
    void ensureNotReachHere(Throwable throwable, String message);

    default void ensureNotReachHere(String message) {
        ensureNotReachHere(null, message);
    }
}
