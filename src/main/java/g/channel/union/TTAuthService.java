package g.channel.union;

/**
 * TTServiceImpl's service: login (start) and bind (startWithCallback) through one platform.
 */
public interface TTAuthService extends AuthLoginProvider, LoginStarter {
}
