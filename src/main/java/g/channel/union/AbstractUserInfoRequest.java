/*
 * Base for account callbacks whose result type is UserInfoResponse2.
 */
package g.channel.union;

public abstract class AbstractUserInfoRequest extends AccountCallback<UserInfoResponse2> {
}
