package g.channel.union;

/**
 * Common type of the callbacks a HandlerCreator builds.
 */
public interface UnionCallback {
}
