/*
 * When UiHelper calls dismissDialog, this dismisses the stored activity's confirmation dialog if
 * one exists.
 */
package g.channel.union;

class DismissCallback implements UiHelper.UiHelperCallback {

    BaseSingleFragmentActivity activity;

    @Override
    public void dismissDialog() {
        if(activity.confirmDialog != null) {
            activity.confirmDialog.dismiss();
        }
    }
}
