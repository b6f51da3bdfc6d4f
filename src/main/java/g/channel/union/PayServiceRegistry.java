package g.channel.union;

/**
 * Hooks a host may hand the wallet; unset ones leave the wallet's own views in place.
 */
public class PayServiceRegistry {
    private static final PayServiceRegistry INSTANCE = new PayServiceRegistry();
    private volatile TextLoadingProvider textLoadingProvider;
    private volatile ErrorViewConfig errorViewConfig;

    public static PayServiceRegistry getInstance() {
        return INSTANCE;
    }

    public TextLoadingProvider getTextLoadingProvider() {
        return textLoadingProvider;
    }

    public void setTextLoadingProvider(TextLoadingProvider provider) {
        this.textLoadingProvider = provider;
    }

    public ErrorViewConfig getErrorViewConfig() {
        return errorViewConfig;
    }

    public void setErrorViewConfig(ErrorViewConfig config) {
        this.errorViewConfig = config;
    }
}
