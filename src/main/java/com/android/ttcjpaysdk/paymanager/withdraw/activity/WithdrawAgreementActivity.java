/*
 * Shows withdraw agreements as a translucent overlay. Inside one activity it switches between a
 * list fragment (TYPE_MAIN) and a detail fragment (TYPE_DETAIL). createIntent packs the type,
 * agreement list, button flags, animation flag, outside-tap flag and source into extras, and
 * createFirstFragment reads them back before building the first fragment. agreementType records
 * which fragment is current, and mainFragment and detailFragment each hold at most one instance.
 * switchAgreementType removes the old fragment, hides the rest, and shows or adds the new one.
 * Back presses and outside taps close the current fragment with animation, and onConfirm finishes
 * with RESULT_OK.
 */
package com.android.ttcjpaysdk.paymanager.withdraw.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import g.channel.union.AgreementAnimationCallback;
import g.channel.union.AgreementDetailFragment;
import g.channel.union.AgreementListFragment;
import g.channel.union.BaseIntentFragment;
import g.channel.union.PayUtils;
import g.channel.union.UiHelper;
import g.channel.union.PayConstants;
import g.channel.union.SingleFragmentActivity2;

import java.util.ArrayList;

/**
 * 提现页协议页
 */

public class WithdrawAgreementActivity extends SingleFragmentActivity2 implements AgreementAnimationCallback {

    public static final String EXTRA_AGREEMENT_TYPE = "TTCJPayKeyWithdrawAgreementTypeParams";
    /**
     * Defaults to TYPE_DETAIL when the intent carries no type. It also decides which fragment back
     * presses and outside taps act on.
     */
    private int agreementType = TYPE_DETAIL;

    public static final int TYPE_MAIN = 0;
    public static final int TYPE_DETAIL = 1;
    private String mUrl;
    private String mTitle;
    private AgreementListFragment mainFragment;
    private AgreementDetailFragment detailFragment;

    public static final String EXTRA_SHOW_NEXT_BTN = "TTCJPayKeyWithdrawShowNextBtnParams";
    public static final String EXTRA_SHOW_NEXT_BTN_IN_DETAIL = "TTCJPayKeyWithdrawShowNextBtnInDetailPageParams";
    public static final String EXTRA_SHOW_WITH_ANIMATION = "TTCJPayKeyWithdrawShowWithAnimationParams";
    public static final String EXTRA_AGREEMENT_DATA = "TTCJPayKeyWithdrawAgreementDataParams";
    public static final String EXTRA_IS_OUTSIDE_ENABLE = "TTCJPayKeyWithdrawAgreementIsOutsideEnableParams";
    public static final String EXTRA_AGREEMENT_SOURCE = "TTCJPayKeyWithdrawAgreementSource";
    /**
     * These defaults stay in place when an extra is absent, because createFirstFragment overwrites
     * a field only when its extra is present.
     */
    private volatile boolean showNextBtn;
    private volatile boolean showNextBtnInDetail;
    private volatile boolean showWithAnimation = true;
    private volatile boolean isOutsideEnable = true;
    /**
     * Stays null when no source extra is sent, and is put unchanged into every fragment's
     * arguments.
     */
    private PayConstants.ActionType source;

    /**
     * Replaced by the intent's list when that extra is present; createFirstFragment returns no
     * fragment when the list is null or empty.
     */
    private ArrayList<TTCJPayUserAgreement> agreementList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setLocked runs before super.onCreate, ahead of anything the base class does during
        // creation.
        setLocked();
        super.onCreate(savedInstanceState);

        // Fades the dim overlay from alpha 0x01 (nearly transparent) to alpha 0x4D, which is 77 of
        // 255, about 30% black.
        animateBackground(rootLayout, 0x01000000, 0x4D000000);
    }


    public static Intent createIntent(
            Context context,
            int type,
            ArrayList<TTCJPayUserAgreement> agreements,
            boolean showNextBtn,
            boolean showAgreementNextBtn,
            boolean showWithAnimation,
            boolean isOutsideEnable,
            PayConstants.ActionType source) {
        Intent intent = new Intent(context, WithdrawAgreementActivity.class);
        intent.putExtra(EXTRA_AGREEMENT_TYPE, type);
        intent.putExtra(EXTRA_AGREEMENT_DATA, agreements);
        intent.putExtra(EXTRA_SHOW_NEXT_BTN, showNextBtn);
        intent.putExtra(EXTRA_SHOW_NEXT_BTN_IN_DETAIL, showAgreementNextBtn);
        intent.putExtra(EXTRA_SHOW_WITH_ANIMATION, showWithAnimation);
        intent.putExtra(EXTRA_IS_OUTSIDE_ENABLE, isOutsideEnable);
        intent.putExtra(EXTRA_AGREEMENT_SOURCE, source);
        return intent;
    }

    @Override
    public BaseIntentFragment createFirstFragment() {
        if (getIntent() != null && getIntent().hasExtra(EXTRA_AGREEMENT_TYPE)) {
            agreementType = getIntent().getIntExtra(EXTRA_AGREEMENT_TYPE, TYPE_DETAIL);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_SHOW_NEXT_BTN)) {
            showNextBtn = getIntent().getBooleanExtra(EXTRA_SHOW_NEXT_BTN, false);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_SHOW_NEXT_BTN_IN_DETAIL)) {
            showNextBtnInDetail = getIntent().getBooleanExtra(EXTRA_SHOW_NEXT_BTN_IN_DETAIL, false);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_SHOW_WITH_ANIMATION)) {
            showWithAnimation = getIntent().getBooleanExtra(EXTRA_SHOW_WITH_ANIMATION, true);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_AGREEMENT_DATA)) {
            agreementList = getIntent().getParcelableArrayListExtra(EXTRA_AGREEMENT_DATA);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_IS_OUTSIDE_ENABLE)) {
            isOutsideEnable = getIntent().getBooleanExtra(EXTRA_IS_OUTSIDE_ENABLE, true);
        }

        if (getIntent() != null && getIntent().hasExtra(EXTRA_AGREEMENT_SOURCE)) {
            source = (PayConstants.ActionType) getIntent().getSerializableExtra(EXTRA_AGREEMENT_SOURCE);
        }
        // A missing or empty agreement list yields no first fragment at all.
        if (agreementList == null || agreementList.size() == 0) {
            return null;
        }

        // In the detail type the first agreement supplies the title and URL, so one agreement can
        // be shown without the list screen.
        if (agreementType == WithdrawAgreementActivity.TYPE_DETAIL) {
            mTitle = agreementList.get(0).title;
            mUrl = agreementList.get(0).content_url;
        }
        return createAgreementFragment(showWithAnimation);
    }

    @Override
    public void onFinish() {
        PayUtils.setActivityFadeAnimation(this);
    }

    /**
     * Returns early when newType is already current, so repeated taps cannot stack fragments.
     * Order matters: the old fragment is removed and its field cleared before the type changes,
     * then the remaining fragments are hidden, and the current one is shown or recreated. For
     * example, pressing back on a detail opened from the list removes the detail and nulls it,
     * sets TYPE_MAIN, hides mainFragment, then shows it again.
     */
    public void switchAgreementType(int oldType, int newType, boolean isAnimation, boolean showWithAnimation) {
        if (agreementType == newType) {
            return;
        }
        removeFragmentOfType(oldType, isAnimation);
        agreementType = newType;

        updateFragments(isAnimation);
        showCurrentFragment(isAnimation, showWithAnimation);
    }

    /**
     * Any other type, such as -1 from showDetail, removes nothing.
     */
    public void removeFragmentOfType(int type, boolean isAnimation) {
        switch (type) {
            case WithdrawAgreementActivity.TYPE_MAIN:
                removeFragment(mainFragment, isAnimation);
                mainFragment = null;
                break;
            case WithdrawAgreementActivity.TYPE_DETAIL:
                removeFragment(detailFragment, isAnimation);
                detailFragment = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hides every live fragment so that showCurrentFragment can reveal only the current one.
     */
    private void updateFragments(boolean isAnimation) {
        if (mainFragment != null) {
            hideFragment(mainFragment, isAnimation);
        }

        if (detailFragment != null) {
            hideFragment(detailFragment, isAnimation);
        }
    }

    private void showCurrentFragment(boolean isAnimation, boolean showWithAnimation) {
        switch (agreementType) {
            case WithdrawAgreementActivity.TYPE_MAIN:
                if (mainFragment == null) {
                    // The list fragment is rebuilt with the activity's own showWithAnimation
                    // field, while the detail case uses the parameter.
                    addFragment(createAgreementFragment(this.showWithAnimation), isAnimation);
                } else {
                    showFragment(mainFragment, isAnimation);
                }
                break;
            case WithdrawAgreementActivity.TYPE_DETAIL:
                if (detailFragment == null) {
                    addFragment(createAgreementFragment(showWithAnimation), isAnimation);
                } else {
                    showFragment(detailFragment, isAnimation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the fragment for the current agreementType and stores it in the matching field, so
     * later switches and getFragmentCount see it. It returns null for any other type.
     */
    private BaseIntentFragment createAgreementFragment(boolean showWithAnimation) {
        Bundle bundle = new Bundle();
        switch (agreementType) {
            case WithdrawAgreementActivity.TYPE_MAIN:
                mainFragment = new AgreementListFragment();
                bundle.putBoolean("param_show_next_btn", showNextBtn);
                bundle.putBoolean("params_show_with_animation", showWithAnimation);
                bundle.putSerializable("param_source", source);
                mainFragment.setArguments(bundle);
                return mainFragment;
            case WithdrawAgreementActivity.TYPE_DETAIL:
                detailFragment = new AgreementDetailFragment();
                detailFragment.setUrlAndTitle(mUrl, mTitle);
                bundle.putBoolean("param_show_next_btn", showNextBtnInDetail);
                bundle.putBoolean("params_show_with_animation", showWithAnimation);
                bundle.putSerializable("param_source", source);
                // detailFragment was assigned just above, so a count of 1 means no list fragment
                // exists and the detail page is the whole screen.
                if (getFragmentCount() == 1) {
                    bundle.putBoolean("param_is_back_close", true);
                }
                detailFragment.setArguments(bundle);
                return detailFragment;
            default:
                break;
        }
        return null;
    }

    /**
     * Counts the live fragments: 2 means a detail was opened over the list, 1 means a single page.
     */
    public int getFragmentCount() {
        int count = 0;
        if (mainFragment != null) {
            count++;
        }
        if (detailFragment != null) {
            count++;
        }
        return count;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The list fragment gets its agreements on every resume once it exists, not through its
        // arguments bundle.
        if (mainFragment != null && agreementList != null && agreementList.size() > 0) {
            mainFragment.setAgreements(agreementList);
        }
        // When outside taps are enabled, a tap on the dimmed root closes whichever fragment is
        // current, with animation.
        if (isOutsideEnable) {
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UiHelper.isClickValid()) {
                        return;
                    }
                    if (agreementType == WithdrawAgreementActivity.TYPE_MAIN) {
                        closeWithAnimation(mainFragment);
                    } else if (agreementType == WithdrawAgreementActivity.TYPE_DETAIL) {
                        closeWithAnimation(detailFragment);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (!UiHelper.isClickValid()) {
            return;
        }

        if (agreementType == TYPE_MAIN) {
            closeWithAnimation(mainFragment);
        } else if (agreementType == TYPE_DETAIL) {
            //detail
            if (getFragmentCount() == 1) {
                closeWithAnimation(detailFragment);
            } else {
                switchAgreementType(WithdrawAgreementActivity.TYPE_DETAIL, WithdrawAgreementActivity.TYPE_MAIN, true, false);
            }
        }
    }

    /**
     * Stores the URL and title before switching, because createAgreementFragment reads them.
     * Passing -1 as the old type leaves the list fragment in place, hidden under the new detail.
     */
    @Override
    public void showDetail(String url, String title) {
        mTitle = title;
        mUrl = url;
        switchAgreementType(-1, WithdrawAgreementActivity.TYPE_DETAIL, true, false);
    }

    @Override
    public boolean isDarkStatusBar() {
        return false;
    }

    @Override
    public String getRootBackgroundColor() {
        // A nearly transparent start colour, matching the first colour passed to animateBackground
        // in onCreate.
        return "#01000000";
    }
}
