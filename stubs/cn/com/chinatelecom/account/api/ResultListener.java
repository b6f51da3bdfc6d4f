// Stand-in for a carrier's one-click login SDK (telecom): hears a JSON answer.
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
