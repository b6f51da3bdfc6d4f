// Stand-in for a carrier's one-click login SDK (telecom): a request's connect, read and total timeouts.
package cn.com.chinatelecom.account.api;

public class CtSetting {
    public CtSetting(int connTimeout, int readTimeout, int totalTimeout) {
    }
}
