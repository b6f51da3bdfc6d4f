package g.channel.union;

/**
 * The activity that shows the agreement pages: agreeing closes them, a listed agreement opens
 * in the detail page.
 */
public interface AgreementAnimationCallback {
    void onConfirm();

    void showDetail(String url, String title);
}
