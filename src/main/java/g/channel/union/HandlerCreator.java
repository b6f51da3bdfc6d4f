/*
 * Builds a UnionCallback that is given an ErrorCallback for failures.
 */
package g.channel.union;

public interface HandlerCreator {
	UnionCallback create(ErrorCallback errCb);
}
