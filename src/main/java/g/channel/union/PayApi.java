/*
 * Declares an empty public class with no fields or methods.
 */
package g.channel.union;

public class PayApi {
}
