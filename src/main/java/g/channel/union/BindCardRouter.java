/*
 * Routes a user into card binding and then on to the page that started it. startBindCardFlow asks
 * the server to add a card. From the response's agreement state it opens one of these: an H5 page,
 * the phone-binding page, the welcome-back page, the first verification step or the password
 * component. Static fields carry state from one step to the next: sourceType (the starting page),
 * bizOrderNo (the order the response named) and isFirstStep (which entry page was opened). After
 * binding, startPageWithQuery and its siblings either open the target page at once or first poll
 * the channel query for bizOrderNo for up to ten seconds.
 */
package g.channel.union;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardFirstStepActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindCardWelcomeBackActivity;
import com.android.ttcjpaysdk.paymanager.bindcard.activity.BindPhoneActivity;
import com.android.ttcjpaysdk.paymanager.mybankcard.activity.BankCardActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.ForgotPasswordActivity;
import com.android.ttcjpaysdk.paymanager.password.activity.PasswordComponentActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawActivity;
import com.android.ttcjpaysdk.paymanager.withdraw.activity.WithdrawLimitFlowActivity;
import com.android.ttcjpaysdk.web.H5Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public class BindCardRouter {

	/**
	 * Target-page codes that dispatchPageWithExtra switches on; sourceType holds the same codes.
	 */
	public static final int BANK_CARD_PAGE = 1000; //银行卡列表

	public static final int WITHDRAW_PAGE = 1001; //提现

	public static final int FORGOT_PWD_PAGE = 1002; //忘记密码

	public static final int WITHDRAW_CREATE_PAGE = 1003; //提现开通页

	public static final int CHECKOUT_PAGE = 1005; //支付收银台

	/**
	 * Last source given to startBindCardFlow or routeByPayIdState; routeAfterWithdraw reads it to
	 * choose between the checkout counter and the withdraw page.
	 */
	public static int sourceType;

	/**
	 * 发起绑卡请求，并根据返回结果跳转对应的绑卡页面
	 */
	public static void startBindCardFlow(final Context context, final int source, final WithdrawService.Callback2 bindCardCallback) {
		sourceType = source;
		new CashierApi().addCard(context, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response.has("error_code")) {
					UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_error));
				} else {
					AgreementResponse ulParams = new AgreementResponse(response);
					// Cleared for each response, so an order number from an earlier flow is not
					// reused when this response has no agreement or no URL params; the polling
					// methods send no query while it is empty.
					bizOrderNo = null;
					// Only CD0000 goes on to routing; a 4009-type code opens the withdraw limit
					// page, and any other code shows the server's msg, or the network-error text
					// when msg is empty.
					if (ulParams.isCode("CD0000")) {
						if (ulParams.hasAgreement()) {
							if (ulParams.urlParamsMap != null) {
								bizOrderNo = ulParams.urlParamsMap.get("bizOrderNo");
							}

							// 埋点
							uploadNeedUnionPass(context, String.valueOf(ulParams.agreementInfo.passParams.isNeedUnionPass));

							// A true isNeedUnionPass sends the user to H5 binding; false routes to
							// native pages by pay_id_state.
							if (ulParams.agreementInfo.passParams.isNeedUnionPass) {
								openH5BindCard(context, ulParams);
							} else {
								routeByPayIdState(context, ulParams, source);
							}
						} else {
							UiUtils.showToast(context, context.getString(R.string.tt_cj_pay_params_error));
						}
					} else if (BaseResponse2.hasCode4009(ulParams.code)) {
						context.startActivity(WithdrawLimitFlowActivity.createIntent(context));
						if (context instanceof Activity) {
							PayUtils.setActivityAddAnimation((Activity) context);
						}
					} else {
						String errorText;
						if (!TextUtils.isEmpty(ulParams.msg)) {
							errorText = ulParams.msg;
						} else {
							errorText = context.getString(R.string.tt_cj_pay_network_error);
						}
						UiUtils.showToast(context, errorText);
					}
				}
				// This runs after every successful response, including the error-code and toast
				// branches; onFailure calls it too.
				if (null != bindCardCallback) {
					bindCardCallback.onSuccess();
				}
			}

			@Override
			public void onFailure(JSONObject error) {
				UiUtils.showToast(context, context.getResources().getString(R.string.tt_cj_pay_network_error));
				if (null != bindCardCallback) {
					bindCardCallback.onSuccess();
				}
			}
		});
	}
	/**
	 * 通过H5页面绑卡
	 */
	private static void openH5BindCard(Context context, AgreementResponse params) {
		// The pass params yield the page URL; if it is empty, no page opens and no toast is shown.
		String bindCardUrl = PayUtils.getPayToken(params.agreementInfo.passParams);
		if (!TextUtils.isEmpty(bindCardUrl)) {
			context.startActivity(H5Activity.createIntent(context,
					bindCardUrl, "", true, "tt_cj_pay_enter_from_bind_card", ""));
			if (context instanceof Activity) {
				PayUtils.setActivityAddAnimation((Activity) context);
			}
		}
	}

	public static final String UL_PARAMS_EXTRA = "param_ul_params";
	public static final String USER_INFO_EXTRA = "param_user_info";
	public static final String USER_INFO_JSON_EXTRA = "param_user_info_string_json";

	public static final String BIND_CARD_SOURCE_EXTRA = "param_bind_card_source";

    /**
     * Set by each routing path just before it starts its page: true for the phone-binding and
     * first-step pages, false for welcome-back, the password component and the activate-card
     * intent.
     */
    public static boolean isFirstStep = true;

    /**
     * Held weakly so the pending withdraw-create request does not keep the Activity alive; only
     * the WITHDRAW_CREATE_PAGE branch sets it, and only requestWithdrawCreate's callback reads it.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Order number taken from the add-card response's URL params or from startBindCardWithOrder;
     * both polling methods query with it, and startPageWithQuery skips polling when it is empty.
     */
    public static String bizOrderNo;

    /** The campaign the checkout offers for a new card (set through the withdraw service). */
    public static String specificCampaignNo;

    /** Whether the card to activate for pay needs its bank mobile ("1"). */
    public static String needBankMobile;

    public static String cachedStringA;
    public static String activateCardNo;

    /**
     * 根据 pay_id_state 跳转绑卡流程
     */
	private static void routeByPayIdState(final Context context,
										  final AgreementResponse data,
										  final int source) {
		// Returns without updating sourceType or opening anything.
		if (data == null || data.agreementInfo == null) {
			return;
		}

		// Required because setActivityAddAnimation casts the context to Activity.
		if (!(context instanceof Activity))
			return;

		sourceType = source;

		final SecurityInfo agreementInfoState = data.agreementInfo;

		// 忘记密码
		if (sourceType == BindCardRouter.FORGOT_PWD_PAGE) {
			startBindCardFirstStep(context, data, true);
			PayUtils.setActivityAddAnimation((Activity) context);
			return;
		}

		// 统计
		uploadPrefixStatus(context, String.valueOf(
				agreementInfoState.payIdState), agreementInfoState.authStatus, agreementInfoState.pwdStatus);

		// Example: state ONE with no mobile opens BindPhoneActivity with an empty number, and with
		// a mobile opens the first step; state FOUR opens BindPhoneActivity prefilled with the
		// mobile.
		switch (agreementInfoState.getPayIdStateType()) {
			case PAY_ID_STATE_ONE:
				// 没有手机号时先绑定手机号
				if (TextUtils.isEmpty(agreementInfoState.mobile)) {

					isFirstStep = true;
					context.startActivity(BindPhoneActivity.createIntent(context,
							data,
							""));
				} else {
					// 绑卡一验
					startBindCardFirstStep(context, data, true);
				}
				break;
			case PAY_ID_STATE_TWO:
				isFirstStep = false;
				context.startActivity(BindCardWelcomeBackActivity.createIntent(context, data));

				break;
			case PAY_ID_STATE_THREE: {
				// A positive or unrecognized password status opens the password component with
				// execute type 8; only a negative status goes to the first step.
				if (agreementInfoState.getPwdStatusType() == SecurityInfo.PwdStatus.PWD_STATUS_POSITIVE) {
					startPasswordComponent(context, data, 8);
				} else if (agreementInfoState.getPwdStatusType() == SecurityInfo.PwdStatus.PWD_STATUS_NEGATIVE) {
					startBindCardFirstStep(context, data, true);

				} else {
					startPasswordComponent(context, data, 8);

				}
				break;
			}
			case PAY_ID_STATE_FOUR: {
				isFirstStep = true;
				context.startActivity(BindPhoneActivity.createIntent(context,
						data,
						agreementInfoState.mobile));
				break;
			}
			// An unrecognized state returns here, so no page opens and no animation runs.
			default:
				return;
		}
        PayUtils.setActivityAddAnimation((Activity) context);
	}

	/**
	 * 绑卡一验
	 */
	private static void startBindCardFirstStep(Context context, AgreementResponse data, boolean isFirstStep) {
		// Writes the static field, not the parameter; every caller in this class passes true.
		BindCardRouter.isFirstStep = isFirstStep;
		context.startActivity(BindCardFirstStepActivity.createIntent(context, data));
	}

	/**
	 * 跳转密码页
	 */
	public static void startPasswordComponent(Context context, AgreementResponse data, int executeType) {
		isFirstStep = false;
		Intent intent = new Intent(context, PasswordComponentActivity.class);
		intent.putExtra("TTCJPayKeyPasswordExecuteTypeParams", executeType);
        intent.putExtra("TTCJPayKeyULParamsDataParams", data);
		context.startActivity(intent);
	}

	/**
	 * 带订单号进入绑卡一验
	 */
	public static void startBindCardWithOrder(Context context, AgreementResponse params) {
		// Cleared first; a null params or URL map leaves it null, starts nothing, and later
		// polling sends no query.
		bizOrderNo = null;
		if (params != null && params.urlParamsMap != null) {
			bizOrderNo = params.urlParamsMap.get("bizOrderNo");
			isFirstStep = false;
			context.startActivity(BindCardFirstStepActivity.createActivateCardIntent(context, params));
		}
	}


	/**
	 * 需要查询的场景：绑卡、提现
	 *
	 * @param isQuery         是否需要查询
	 * @param isFromNewAddCard 是否是新增卡
	 */
	public static void startPageWithQuery(Context context, boolean isQuery, int targetPage, String uid, boolean isFromNewAddCard, SuccessCallback callback) {
		//需要查询的情况下，并且存在查询的来源，才进行查询
		if (isQuery && !TextUtils.isEmpty(bizOrderNo)) {
			// Polling runs only when both conditions hold; isFromWithdraw is false, so success or
			// timeout opens the target page rather than broadcasting.
			startPageAfterQuery(context, false, targetPage, uid, callback);
		} else {
			dispatchPage(context, targetPage, uid, isFromNewAddCard);
		}
	}
	private static void dispatchPage(Context context, int targetPage, String uid, boolean isFromNewAddCard) {
		// Defaults: no pay-status check, and reqOrderReason "-1" is handed to the checkout
		// counter.
		dispatchPageWithExtra(context, targetPage, uid, isFromNewAddCard, false, "-1");
	}
	public interface SuccessCallback {
		void onSuccess();
	}
	public static void startPageAfterQuery(final Context context, final boolean isFromWithdraw,
										   final int targetPage,
										   final String uid, final SuccessCallback callback) {
		// Unlike startPageWithQuery, this always polls whatever bizOrderNo holds; with
		// isFromWithdraw true the outcome is a broadcast, not a page.
		startBindPolling(context, isFromWithdraw, targetPage, uid, false, callback);
	}
	public static void startPageAfterQueryWithFlag(final Context context, boolean isQuery,
												   final int targetPage, final boolean needCheckOrderPayStatus, final String reqOrderReason, final SuccessCallback callback) {
		//需要查询的情况下，并且存在查询的来源，才进行查询
		if (isQuery && !TextUtils.isEmpty(bizOrderNo)) {
			startBindPolling(context, false, targetPage, "", needCheckOrderPayStatus, callback);
		} else {
			// Without polling, isFromNewAddCard is false, so WITHDRAW_CREATE_PAGE takes the
			// close-pages branch.
			dispatchPageWithExtra(context, targetPage, "", false, needCheckOrderPayStatus, reqOrderReason);
		}
	}
	private static void dispatchPageWithExtra(Context context, int targetPage, String uid, boolean isFromNewAddCard
			, boolean needCheckOrderPayStatus, String reqOrderReason) {
		// A null context or a targetPage outside the five codes opens nothing.
		if (context == null)
			return;
		switch (targetPage) {
			case BANK_CARD_PAGE:
				Intent intent = new Intent(context, BankCardActivity.class);
				intent.putExtra("TTCJPayKeyBankCardUidParams", uid);
				context.startActivity(intent);
				break;

			case WITHDRAW_PAGE:
				openWithdrawPage(context);
				break;
			case FORGOT_PWD_PAGE:
				context.startActivity(new Intent(context, ForgotPasswordActivity.class));
				break;
			case WITHDRAW_CREATE_PAGE:
				// Only a new card triggers the withdraw-create request, whose response is
				// processed against the context stored here; otherwise the context goes to
				// closeH5AndBindCardPages.
				if (isFromNewAddCard) {
					contextRef = new WeakReference<>(context);
					requestWithdrawCreate();
				} else {
					WithdrawNavigator.closeH5AndBindCardPages(context, 0L);
				}
				break;
			case CHECKOUT_PAGE:
				// Either queries the pay status first, which passes "0" or "1" as the code, or
				// opens the counter at once with reqOrderReason.
				if (needCheckOrderPayStatus) {
					queryPayStatusThenRoute(context);
				} else {
					openCheckoutCounter(context, reqOrderReason);
				}
				break;
		}
	}
	/**
	 * 轮询查询绑卡结果，超时后按当前结果跳转
	 */
	private static void startBindPolling(final Context context, final boolean isFromWithdrawPage, final int targetPage, final String uid,
										 final boolean needCheckOrderPayStatus,
										 final SuccessCallback callback) {
		// Each session gets its own CashierApi; its active flag is the stop signal shared by the
		// timer and the chained query callbacks.
		final CashierApi api = new CashierApi();
		api.active = true;
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The interval equals the total, so onTick does nothing and onFinish fires once
				// after 10 s unless a CD0000 reply cancels the timer.
				final CountDownTimer countDownTimer = new CountDownTimer(10000L, 10000L) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// Clearing active first keeps a late reply from sending another query; on
						// timeout the page still opens with isFromNewAddCard true.
						api.active = false;
						if (!isFromWithdrawPage) {
							dispatchPageWithExtra(context, targetPage, uid, true, needCheckOrderPayStatus, "");
							if (callback != null)
								callback.onSuccess();
						} else {
							sendWithdrawQueryBroadcast(context);
						}
						api.cancelAll();
						BindCardEventUtils.uploadBindPhoneEvent(context, "wallet_bind_card_query_channel_timeout", null);
					}
				};
				// The first query goes out before the timer starts; each non-CD0000 reply sends
				// the next query at once while active holds.
				pollBindCardStatus(context, api, countDownTimer, isFromWithdrawPage, callback, targetPage, uid, needCheckOrderPayStatus);
				countDownTimer.start();
			}
		});
	}

	private static void pollBindCardStatus(final Context context, final CashierApi api,
										   final CountDownTimer countDownTimer, final boolean isFromWithdrawPage, final SuccessCallback callback,
										   final int targetPage, final String uid,
										   final boolean needCheckOrderPayStatus) {
		RequestCallback queryOrderCallback = new RequestCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				BaseResponse2 queryChannelModel = new BaseResponse2(response);
				// On success the callback runs before the page opens, whereas on timeout the page
				// opens first.
				if (queryChannelModel.isCode("CD0000")) {
					if (!isFromWithdrawPage) {
						if (callback != null)
							callback.onSuccess();
						dispatchPageWithExtra(context, targetPage, uid, true, needCheckOrderPayStatus, "");
					} else {
						sendWithdrawQueryBroadcast(context);
					}
					// Cancelling the timer keeps onFinish from opening the page a second time.
					if (countDownTimer != null)
						countDownTimer.cancel();
					api.cancelAll();
					api.active = false;
				} else {
					// onFailure sends nothing further, so after a failed request only the timer's
					// onFinish routes.
					if (api.active) {
						pollBindCardStatus(context, api, countDownTimer, isFromWithdrawPage, callback, targetPage, uid, needCheckOrderPayStatus);
					}
				}
			}

			@Override
			public void onFailure(JSONObject error) {

			}
		};
		// With no order number no query is sent, and the timer routes after 10 s.
		if (!TextUtils.isEmpty(bizOrderNo) && api != null)
			api.queryChannel(context, bizOrderNo, queryOrderCallback);
	}
	/**
	 * 查询支付结果后打开收银台
	 */
	private static void queryPayStatusThenRoute(final Context context) {
		CashierApi api = new CashierApi();
		api.payNewCard(context, new RequestCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResponse2 checkoutOrderModel = new BaseResponse2(jsonObject);
				// The code reaches the counter's bundle as "0" on CD0000 and "1" otherwise; on
				// failure nothing opens.
				if (checkoutOrderModel.isCode("CD0000")) {
					openCheckoutCounter(context, "0");
				} else {
					openCheckoutCounter(context, "1");
				}
			}

			@Override
			public void onFailure(JSONObject jsonObject) {

			}
		});
	}
	private static void requestWithdrawCreate() {
		WithdrawNavigator.getWithdrawCreateRequest(new RequestCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// If the Activity has been collected, the response is dropped.
				if (contextRef != null && contextRef.get() != null) {
					WithdrawNavigator.processWithdrawCreateResponse(contextRef.get(), jsonObject, true, 0L, null);
				}
			}

			@Override
			public void onFailure(JSONObject jsonObject) {
			}
		});
	}
	/**
	 * 通知提现页查询数据
	 */
	private static void sendWithdrawQueryBroadcast(Context context) {
		// The withdraw page is told through a local broadcast to re-query, instead of a page being
		// started.
		LocalBroadcastManager
				.getInstance(context)
				.sendBroadcast(new Intent("com.android.ttcjpaysdk.withdraw.start.query.data.action"));
	}

	public static void openCheckoutCounter(Context context, String code) {
		Bundle bundle = new Bundle();
		bundle.putString("service", "12");
		bundle.putString("code", code);
		// With no checkout service registered, nothing opens.
		if (ServiceManager.getInstance().getCheckoutService() != null) {
			Intent intent = ServiceManager.getInstance().getCheckoutService().getCheckoutCounterIntent(context);
			intent.putExtra("param_checkout_counter", bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * 查询绑卡结果
	 */
	public static void startWithdrawPolling(final Activity context) {
		// Same ten-second polling as startBindPolling, but success and timeout both route by
		// sourceType.
		if (context == null) {
			return;
		}
		final CashierApi api = new CashierApi();
		api.active = true;

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final CountDownTimer countDownTimer = new CountDownTimer(10000L, 10000L) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// Unlike startBindPolling, this routes before clearing active.
						routeAfterWithdraw(context);
						api.active = false;
						api.cancelAll();
						BindCardEventUtils.uploadBindPhoneEvent(context, "wallet_bind_card_query_channel_timeout", null);
					}
				};
				pollWithdrawStatus(context, api, countDownTimer);
				countDownTimer.start();
			}
		});
	}

	private static void pollWithdrawStatus(final Activity context, final CashierApi api, final CountDownTimer countDownTimer) {
		RequestCallback queryOrderCallback = new RequestCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				BaseResponse2 queryChannelModel = new BaseResponse2(response);
				if (queryChannelModel.isCode("CD0000")) {
					routeAfterWithdraw(context);
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					api.active = false;
					api.cancelAll();
				} else {
					if (api.active) {
						pollWithdrawStatus(context, api, countDownTimer);
					}
				}
			}

			@Override
			public void onFailure(JSONObject error) {

			}
		};
		// With no order number no query is sent; only the timer routes.
		if (!TextUtils.isEmpty(bizOrderNo) && api != null)
			api.queryChannel(context, bizOrderNo, queryOrderCallback);
	}

	private static void routeAfterWithdraw(Context context) {
		// A checkout source checks the pay status and then opens the counter; every other source
		// opens the withdraw page.
		if (sourceType == CHECKOUT_PAGE) {
			queryPayStatusThenRoute(context);
		} else {
			openWithdrawPage(context);
		}
	}

	private static void openWithdrawPage(Context context) {
		if (context == null) {
			return;
		}
		context.startActivity(WithdrawActivity.createIntent(context, true));
	}

	/**
	 * 埋点
	 */
	private static void uploadNeedUnionPass(Context context, String needUnionPass) {
		HashMap<String, String> params = new HashMap<>();
		// The flag arrives as "true" or "false".
		params.put("need_union_pass", needUnionPass);
		BindCardEventUtils.uploadBindPhoneEvent(context, "wallet_bind_card_need_union_pass", params);
	}

	/**
	 * 埋点
	 */
	private static void uploadPrefixStatus(Context context, String pay_id_state, String authStatus, String pwd_state) {
		HashMap<String, String> params = new HashMap<>();
		params.put("pay_id_state", pay_id_state);
		params.put("auth_status", authStatus);
		params.put("pwd_status", pwd_state);
		BindCardEventUtils.uploadBindPhoneEvent(context, "wallet_bind_card_prefix_status", params);

	}
}
