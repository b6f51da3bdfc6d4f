/*
 * Non-instantiable class with a private constructor and no members.
 */
package g.channel.union;

public final class Util {
  private Util() {
  }
}
