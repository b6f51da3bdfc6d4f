// Stand-in for the host SDK's security module: what the check-code dialog reports.
package com.bytedance.ugame.module.secure.api;

public interface PopCheckCodeCallback {
    void dialogOnError(String message);

    void dialogOnResult(boolean passed, String token);

    void dialogOnReady();

    void dialogOnClose(int reason);
}
