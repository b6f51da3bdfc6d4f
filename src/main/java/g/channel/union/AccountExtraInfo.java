package g.channel.union;

/**
 * Extra account data an auth answer may carry.
 */
public class AccountExtraInfo {
}
