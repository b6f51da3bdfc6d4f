package g.channel.union;

public class ServiceLocator {

    private static LoginPlatform loginService;

    /**
     * Creates the handler on the first call and returns that same instance afterwards.
     */
    public static LoginPlatform getLoginService() {
        if (loginService == null) {
            loginService = new LoginPlatformHandler();
        }
        return loginService;
    }
}
