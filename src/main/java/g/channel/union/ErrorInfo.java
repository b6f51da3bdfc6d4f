package g.channel.union;

/**
 * An error answer's details.
 */
public class ErrorInfo {
}
