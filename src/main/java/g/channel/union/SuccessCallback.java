/*
 * UnionCallback that adds a single argument-free success notification.
 */
package g.channel.union;

public interface SuccessCallback extends UnionCallback {
  void onSuccess();
}
