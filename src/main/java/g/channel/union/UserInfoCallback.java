package g.channel.union;

/**
 * Where UserInfoTask hands the fetched user info, or why it could not be had.
 */
public interface UserInfoCallback {
    void notifyUserInfoSuccess(UserInfoResponse2 response);

    void notifyUserInfoFailure(LoginErrorInfo errInfo);
}
