// Stand-in for a carrier's one-click login SDK (unicom): hears a JSON answer.
package com.unicom.xiaowo.login;

public interface ResultListener {
    void onResult(String result);
}
