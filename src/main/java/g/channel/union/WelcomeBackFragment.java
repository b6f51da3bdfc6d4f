/*
 * Shows a welcome screen built from the account relation info and, when the next button is
 * pressed, moves on to the password step of binding a new card. initData creates a CashierApi and
 * starts two independent requests. The relation request fills the greeting with a nickname and
 * mobile. The card-add request stores the agreement response, sets the shared order number and
 * then runs a silent real-name comparison. The button reuses a stored MP0000 result or runs a new
 * comparison, and the password component opens only when the result is not compare result "2".
 * onDestroy cancels whatever requests are still tracked.
 */
package g.channel.union;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ttcjpaysdk.theme.widget.TTCJPayCustomButton;
import com.android.ttcjpaysdk.view.TTCJPayTextLoadingView;

import org.json.JSONObject;

public class WelcomeBackFragment extends BaseNetworkFragment {
   private TTCJPayCustomButton nextButton;
   private TextView welcomeInfoText;
   private ImageView pictureImage;
   private TTCJPayTextLoadingView loadingView;
   private CashierApi cashierApi;
   /**
    * The CD0000 card-add response, passed on to the password component. It stays null until that
    * request succeeds while the fragment is attached.
    */
   private AgreementResponse bindCardResult;
   /**
    * The agreementInfo of the card-add response. Its uid is the subject of the real-name check,
    * and while it is null the check never runs.
    */
   private SecurityInfo memberInfo;
   /**
    * The most recent comparison result, stored whether the request succeeded or failed.
    */
   private CompareResponse realNameResult;
   private String cardholderName;
   private String mobile;

   public WelcomeBackFragment() {
      // Starting from an empty string instead of null lets the TextUtils checks choose the
      // greeting without a name when no relation is returned.
      this.cardholderName = "";
   }

   @Override
   protected int getLayoutId() {
      return R.layout.tt_cj_pay_fragment_welcome_back_layout;
   }

   @Override
   protected void bindViews(View view) {
      dividerView.setVisibility(View.GONE);
      this.nextButton = (TTCJPayCustomButton)view.findViewById(R.id.tv_next_step);
      this.welcomeInfoText = (TextView)view.findViewById(R.id.tv_welcome_back_info);
      this.pictureImage = (ImageView)view.findViewById(R.id.iv_picture);
      this.loadingView = (TTCJPayTextLoadingView)view.findViewById(R.id.tt_cj_pay_loading_view);
      BindCardEventUtils.uploadBindPhoneEvent(this.getContext(), "wallet_relevant_paid_accounts_page_imp", null);
   }

   @Override
   protected void initData() {
      this.cashierApi = new CashierApi();
      this.queryRelationInfo();
      this.fetchCardAddInfo();
   }

   @Override
   protected void initContent(View view, Bundle savedInstanceState) {
      // The picture width is the screen width minus 24 dp on each side, and the height keeps a
      // 1.82:1 ratio. For example, on a 1080 px screen where dpToPx gives 72 px, the width is 1080
      // − 144 = 936 and the height is 936 / 1.82 ≈ 514.28, which the cast truncates to 514.
      this.pictureImage.getLayoutParams().width = UiUtils.getScreenWidth(this.getActivity()) - UiUtils.dpToPx(this.getActivity(), 24.0F) * 2;
      this.pictureImage.getLayoutParams().height = (int)((float)this.pictureImage.getLayoutParams().width / 1.82F);
      this.nextButton.setEnabled(true);
   }

   @Override
   protected void setListeners(View view) {
      this.nextButton.setOnClickListener(new SafeClickListener() {
         @Override
         public void onSafeClick(View clickedView) {
            BindCardEventUtils.uploadBindPhoneEvent(WelcomeBackFragment.this.getContext(), "wallet_relevant_paid_accounts_page_next_click", null);
            // With no stored successful comparison yet, run one now and continue on success. If the
            // card-add info has not loaded, memberInfo is null and the click does nothing.
            if (WelcomeBackFragment.this.realNameResult == null || !WelcomeBackFragment.this.realNameResult.isCode("MP0000")) {
               WelcomeBackFragment.this.requestRealNameCheck(true);
            } else {
               WelcomeBackFragment.this.openAddCardPage();
            }
         }
      });
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // cashierApi is assigned only in initData, so the null check covers a fragment destroyed
      // before that ran.
      CashierApi api = this.cashierApi;
      if (api != null) {
         api.cancelAll();
      }
   }

   /**
    * Returns without sending when cashierApi or memberInfo is missing. openOnSuccess is false for
    * the automatic check after the card-add info loads and true when it comes from the button.
    */
   private void requestRealNameCheck(final boolean openOnSuccess) {
      if (this.cashierApi != null && this.memberInfo != null) {
         RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
               WelcomeBackFragment.this.handleRealNameResult(openOnSuccess, response);
            }

            @Override
            public void onFailure(JSONObject response) {
               WelcomeBackFragment.this.handleRealNameResult(openOnSuccess, response);
            }
         };
         this.cashierApi.compareRealName(callback, this.memberInfo.uid);
      }

   }

   /**
    * The success and failure callbacks both land here, so a result is stored whatever the outcome,
    * and later clicks reuse a successful one instead of asking again. Only code MP0000 with openOnSuccess
    * continues; any other code shows the server message if there is one.
    */
   private void handleRealNameResult(boolean openOnSuccess, JSONObject response) {
      this.realNameResult = new CompareResponse(response);
      if (this.realNameResult.isCode("MP0000")) {
         if (openOnSuccess) {
            this.openAddCardPage();
         }
      } else if (!TextUtils.isEmpty(this.realNameResult.msg)) {
         UiUtils.showToast(this.getActivity(), this.realNameResult.msg);
      }

   }

   private void queryRelationInfo() {
      if (this.cashierApi != null) {
         RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
               WelcomeBackFragment.this.handleRelationInfo(response);
            }

            @Override
            public void onFailure(JSONObject response) {
               WelcomeBackFragment.this.handleRelationInfo(response);
            }
         };
         this.cashierApi.queryRelationInfo(this.getActivity(), callback);
      }

   }

   /**
    * Both callbacks come here, and only code CD0000 changes the greeting. The first relation's
    * nickname is used. When no relations are returned, cardholderName stays empty and the template
    * without a name is chosen.
    */
   private void handleRelationInfo(JSONObject response) {
      RelationResponse relationResponse = new RelationResponse(response);
      if (relationResponse.isCode("CD0000")) {
         if (relationResponse.relations != null && !relationResponse.relations.isEmpty()) {
            this.cardholderName = relationResponse.relations.get(0).nickName;
         }

         this.mobile = relationResponse.mobile;
         String welcomeText;
         if (!TextUtils.isEmpty(this.cardholderName)) {
            welcomeText = this.getString(R.string.tt_cj_pay_add_new_bank_card_welcome_back_info, this.cardholderName, this.mobile);
         } else {
            welcomeText = this.getString(R.string.tt_cj_pay_add_new_bank_card_welcome_back_info_without_name, this.mobile);
         }

         this.welcomeInfoText.setText(this.highlightWelcomeText(welcomeText));
      } else if (!TextUtils.isEmpty(relationResponse.msg)) {
         UiUtils.showToast(this.getActivity(), relationResponse.msg);
      }

   }

   /**
    * The loading view stays up until either callback fires. A success is ignored unless the
    * fragment still has an activity and the code is CD0000.
    */
   private void fetchCardAddInfo() {
      if (this.cashierApi != null) {
         this.toggleLoading(true);
         RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
               WelcomeBackFragment.this.toggleLoading(false);
               AgreementResponse response = new AgreementResponse(json);
               if (WelcomeBackFragment.this.getActivity() != null && response.isCode("CD0000")) {
                  WelcomeBackFragment.this.bindCardResult = response;
                  if (WelcomeBackFragment.this.bindCardResult.urlParamsMap != null) {
                     // Writes the static order number that CashierApi.payNewCard later reads. If
                     // the key is absent it is set to null.
                     BindCardRouter.bizOrderNo = WelcomeBackFragment.this.bindCardResult.urlParamsMap.get("bizOrderNo");
                  }

                  WelcomeBackFragment.this.memberInfo = response.agreementInfo;
                  if (WelcomeBackFragment.this.memberInfo != null) {
                     // The check uses memberInfo.uid directly, so running it before setUid does
                     // not affect it.
                     WelcomeBackFragment.this.requestRealNameCheck(false);
                     if (!TextUtils.isEmpty(WelcomeBackFragment.this.memberInfo.uid)) {
                        CashierManager.getInstance().setUid(WelcomeBackFragment.this.memberInfo.uid);
                     }
                  }
               }

            }

            @Override
            public void onFailure(JSONObject json) {
               WelcomeBackFragment.this.toggleLoading(false);
            }
         };
         this.cashierApi.addCard(this.getActivity(), callback);
      }

   }

   /**
    * Expects realNameResult to be non-null, which both callers ensure by storing a result before
    * calling. Compare result "2" shows an error toast and logs a failure event. Any other value,
    * including null, opens the password component with the stored card-add response and request
    * code 6, sliding it in with no exit animation.
    */
   private void openAddCardPage() {
      if (TextUtils.equals("2", this.realNameResult.compareResult)) {
         UiUtils.showToast(this.getActivity(), this.getString(R.string.tt_cj_pay_real_name_invalid));
         BindCardEventUtils.uploadBindPhoneEvent(this.getContext(), "wallet_bind_card_welcome_back_failed", null);
      } else if (this.getActivity() != null) {
         BindCardRouter.startPasswordComponent(this.getActivity(), this.bindCardResult, 6);
         this.getActivity().overridePendingTransition(R.anim.tt_cj_pay_activity_add_in_animation, 0);
      }

   }

   // Colours the cardholder name, the password hint and the mobile number; failed lookups are ignored.
   private SpannableStringBuilder highlightWelcomeText(String text) {
      SpannableStringBuilder builder = new SpannableStringBuilder(text);
      int highlightColor = Color.parseColor("#222222");

      try {
         if (!TextUtils.isEmpty(this.cardholderName)) {
            // Assumes the name starts at character 8 of the formatted text. For example, a
            // 3-character name is coloured from offset 8 to 11.
            builder.setSpan(new ForegroundColorSpan(highlightColor), 8, this.cardholderName.length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }

         // indexOf returns -1 when the hint text is absent. setSpan then throws, and the catch
         // also skips the mobile span below. The end offset of 6 equals the hint's character
         // count.
         int index = text.indexOf("验证支付密码");
         builder.setSpan(new ForegroundColorSpan(highlightColor), index, index + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         if (!TextUtils.isEmpty(this.mobile)) {
            index = text.indexOf(this.mobile);
            // If the mobile number is not found, indexOf gives -1 and setSpan throws. The catch
            // then drops only this span, and the earlier spans stay in place.
            builder.setSpan(new ForegroundColorSpan(highlightColor), index, this.mobile.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
      } catch (Exception e) {
      }

      return builder;
   }

   private void toggleLoading(boolean show) {
      if (show) {
         this.loadingView.show();
      } else {
         this.loadingView.hide();
      }

   }
}
