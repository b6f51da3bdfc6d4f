package g.channel.union;

/**
 * Scratch holder of the aggregate parser.
 */
public class TempInfo {
}
