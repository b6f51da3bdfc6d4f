package g.channel.union;

/**
 * A platform's sign-in service (the login side is AuthLoginProvider, the bind side LoginStarter).
 */
public interface BaseLoginProvider {
}
