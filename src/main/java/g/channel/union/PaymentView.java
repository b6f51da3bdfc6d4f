/*
 * The contract between the payment-management logic and its screen. It has three kinds of methods.
 * Builders return PaymentMethodInfo rows for WeChat, Alipay, balance, quick-pay, specific-card and
 * add-card methods. Getter and setter pairs hold the flow's state: uid, mid, mobile, token,
 * password, pay method type, selected method, and the close and agreement flags. Commands show
 * toasts, errors, dialogs, results, loading and page changes, and open the forgot-password and
 * balance-auth pages.
 */
package g.channel.union;

/**
 * Interface for a payment-management screen. The build*Method methods each return a new
 * PaymentMethodInfo row for one pay method.
 */
public interface PaymentView {
    PaymentMethodInfo buildQuickPayMethod(PayChannelInfo type, CardInfo card, boolean p2, boolean p3, int code);
    PaymentMethodInfo buildBalanceMethod(PayChannelInfo type, boolean p2, boolean p3);

    void setStatus(int p0, int status, boolean p2);

    /**
     * Same as setStatus, with one more boolean flag.
     */
    void setStatusWithFlag(int p0, int status, boolean p2, boolean p3);

    void showResult(int res, ActiveInfo activeInfo);

    void reportResult(String p0, int p1, String p2, int p3);
    void showToast(String message);

    void showError(String messsage);
    void setLoading(boolean p0);

    void setEnabled(boolean p0);

    void setVisible(boolean p0);

    void setCheckable(int p0);

    void setCheckable(boolean p0);

    void backToFirstPage(int p0);

    void setSelected(boolean p0);

    void showMethodList(int fragmentType);

    PaymentMethodInfo buildAlipayMethod(PayChannelInfo type, boolean p2);

    PaymentMethodInfo buildSpecificCardMethod(CardInfo card);

    void removePage(int p0, boolean p1);

    void showBackendDialog(TraceInfo buttonInfo);

    void setToken(String p0);

    int indexOfCard(String p0);

    void setUid(String uid);
    void setMid(String mid);

    void setAuthUrl(String uri);

    void setPayMethodType(String p0);

    PaymentMethodInfo buildWxMethod(PayChannelInfo type, boolean p2);

    /**
     * Paired with getSelectedMethod, which returns the row set here.
     */
    void setSelectedMethod(PaymentMethodInfo page);

    String getUid();

    String getMid();

    String getMobile();

    void openForgotPassword();

    void openBalanceAuth();

    PaymentMethodInfo buildAddCardMethod();

    void finishFlow();

    int getPageState();

    String getUidType();

    int getCardIdCount();

    boolean isVerified();

    boolean isBound();

    boolean isLocked();

    String getPayMethodType();

    String getPayType();

    PaymentMethodInfo getSelectedMethod();

    void showExitDialog();

    void showBalanceNotEnoughDialog();

    void setMobile(String p0);

    boolean shouldShowClose();

    void setShouldShowClose(boolean show);

    boolean isAgreementChecked();

    /**
     * Paired with isAgreementChecked; setAgreementReset and isAgreementReset work the same way for
     * the reset flag.
     */
    void setAgreementChecked(boolean checked);

    boolean isAgreementReset();

    void setAgreementReset(boolean reset);

    void setPassword(String password);

    /** The password the password page handed on, sent again with the SMS code. */
    String getPassword();

    void setNickname(String nickname);
}
