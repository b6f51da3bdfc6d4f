package g.channel.union;

/**
 * Common type of the pay sessions; PaySession adds start and onResult.
 */
public interface PaySessionBase {
}
