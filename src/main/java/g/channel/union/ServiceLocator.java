/*
 * Lazily creates one LoginPlatformHandler on the first getLoginService call and returns that same
 * instance afterwards.
 */
package g.channel.union;

public class ServiceLocator {

    private static ChannelLoginApi loginService;

    public static ChannelLoginApi getLoginService() {
        if (loginService == null) {
            loginService = new LoginPlatformHandler();
        }
        return loginService;
    }
}
