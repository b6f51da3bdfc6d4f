package g.channel.union;

/**
 * It has a single abstract method, so a lambda can implement it.
 */
public interface ResponseProvider {
    Response2 getResponse();
}
