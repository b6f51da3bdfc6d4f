/*
 * Builds the list of pay methods shown in the panel's bottom bar, and sends the trade-confirm
 * request for the chosen method. loadPayItems walks the channel types in order and asks the host
 * PaymentView activity to build an item for each type. It lets quickpay, and balance while the
 * manager is not visible, share a single card slot, may append an add-card entry, and moves the
 * card entries to where the first card type was listed. It then trims the list to the channel's
 * limit and pushes it to bottomBar. Shared state comes from the static
 * CashierManager.cashDeskInfo, the manager's visible, loading and paused flags, and the activity's
 * selected method.
 */
package g.channel.union;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

@Keep2
public class PaymentPanel extends BaseIntentFragment {
	private ImageView iconView;
	private ImageView iconView2;
	private TextView amountView;
	private TextView confirmView;
	private RequestCall pollTask;
	private PayBottomBar bottomBar;
	private volatile boolean loading = false;
	/**
	 * Rebuilt from scratch by each loadPayItems call and then handed to bottomBar.
	 */
	private ArrayList<PayItem> payItems = new ArrayList<>();
	private CountdownHandler countdownHandler;
	private AtomicBoolean active = new AtomicBoolean(false);
	private Thread pollThread = null;
	private long pollStartTime;
	private String buttonText = "";
	/**
	 * When true, loadPayItems skips trimming the list to the channel limit.
	 */
	private volatile boolean finished;
	/**
	 * Stays -1 until startTradeConfirm posts its first request.
	 */
	private long lastChangePayTypeTime = -1L;

	/**
	 * With useFirstCard set, the card slot gets the first bound card or a fresh balance item;
	 * otherwise it follows the activity's currently selected method.
	 */
	public void loadPayItems(PayChannels channels, boolean useFirstCard) {
		this.payItems.clear();
		// This early return leaves payItems empty but does not push the empty list to bottomBar.
		if(channels == null || channels.warnings == null || channels.warnings.size() <= 0 || channels.code <= 0) {
			return;
		}

		int removed = 0;
		boolean hasCard = false;
		// Whether the card slot's item is usable or selectable; it stays true when no card slot is
		// filled, and together with hasCard it decides whether an add-card entry is added.
		boolean cardUsable = true;
		// list position of the first card-type channel (quickpay or balance)
		int insertIndex = -1;
		// position in payItems where the card or balance item was added
		int cardIndex = -1;

		for(int i = 0; i < channels.warnings.size(); i++) {
			String type = channels.warnings.get(i);
			PayItem item;
			// Alipay and wx each become an ordinary item, added at the end of the loop, but only
			// when the host is a PaymentView.
			if("alipay".equals(type)) {
				if(this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
					continue;
				}

				item = ((PaymentView)this.getActivity()).createAlipayItem(channels, false);
			} else if("wx".equals(type)) {
				if(this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
					continue;
				}

				item = ((PaymentView)this.getActivity()).createWxItem(channels, false);
			} else if("balance".equals(type)) {
				// While the manager is not visible, balance competes with quickpay for the single
				// card slot. insertIndex is recorded before the skip checks, so even a skipped
				// entry marks the position.
				if(!CashierManager.getInstance().isVisible()) {
					if(insertIndex == -1) {
						insertIndex = i;
					}

					if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.displayMode == 2 || CashierManager.cashDeskInfo.cashierInfo.displayMode == 3) || CashierManager.getInstance().isLoading() || this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
						continue;
					}

					if(useFirstCard) {
						if(hasCard) {
							continue;
						}

						if(cardIndex == -1) {
							cardIndex = this.payItems.size();
						}

						item = ((PaymentView)this.getActivity()).createBalanceItem(channels, false, false);
						cardUsable = item.isUsable() || item.isSelectable();
						this.payItems.add(item);
					} else {
						// A selected balance item is reused as it is. A selected alipay or wx
						// leads to a fresh balance item, and any other selection, such as
						// quickpay, leaves balance out.
						PayItem selected = ((PaymentView)this.getActivity()).getSelectedMethod();
						if(selected != null) {
							if("balance".equals(selected.paymentType)) {
								if(hasCard) {
									continue;
								}

								if(cardIndex == -1) {
									cardIndex = this.payItems.size();
								}

								cardUsable = selected.isUsable() || selected.isSelectable();
								this.payItems.add(selected);
							} else {
								if(!"alipay".equals(selected.paymentType) && !"wx".equals(selected.paymentType) || hasCard) {
									continue;
								}

								if(cardIndex == -1) {
									cardIndex = this.payItems.size();
								}

								item = ((PaymentView)this.getActivity()).createBalanceItem(channels, false, false);
								cardUsable = item.isUsable() || item.isSelectable();
								this.payItems.add(item);
							}
						} else {
							if(hasCard) {
								continue;
							}

							if(cardIndex == -1) {
								cardIndex = this.payItems.size();
							}

							item = ((PaymentView)this.getActivity()).createBalanceItem(channels, false, false);
							cardUsable = item.isUsable() || item.isSelectable();
							this.payItems.add(item);
						}
					}

					// Every path that reaches this line has just added an item to the card slot.
					hasCard = true;
					continue;
				}

				// While the manager is visible, balance becomes an ordinary item, built with the
				// last flag true; it is not counted as the card slot.
				if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.displayMode == 2 || CashierManager.cashDeskInfo.cashierInfo.displayMode == 3) || CashierManager.getInstance().isLoading() || this.getActivity() == null || !(this.getActivity() instanceof PaymentView)) {
					continue;
				}

				item = ((PaymentView)this.getActivity()).createBalanceItem(channels, false, true);
			} else {
				// Unknown types and skipped quickpay entries fall through to the continue below
				// and add nothing.
				if("quickpay".equals(type)) {
					if(insertIndex == -1) {
						insertIndex = i;
					}

					if((CashierManager.cashDeskInfo == null || CashierManager.cashDeskInfo.cashierInfo == null || CashierManager.cashDeskInfo.cashierInfo.displayMode != 2 && CashierManager.cashDeskInfo.cashierInfo.displayMode != 3) && !CashierManager.getInstance().isLoading() && this.getActivity() != null && this.getActivity() instanceof PaymentView) {
						if(useFirstCard) {
							if(channels.orderInfo.cards.size() <= 0 || hasCard) {
								continue;
							}

							if(cardIndex == -1) {
								cardIndex = this.payItems.size();
							}

							item = ((PaymentView)this.getActivity()).createCardItem(channels, channels.orderInfo.cards.get(0), false, false, -1);
							cardUsable = item.isUsable() || item.isSelectable();
							this.payItems.add(item);
							hasCard = true;
							continue;
						}

						PayItem selected = ((PaymentView)this.getActivity()).getSelectedMethod();
						if(selected == null) {
							if(channels.orderInfo.cards.size() <= 0 || hasCard) {
								continue;
							}

							if(cardIndex == -1) {
								cardIndex = this.payItems.size();
							}

							item = ((PaymentView)this.getActivity()).createCardItem(channels, channels.orderInfo.cards.get(0), false, false, -1);
							cardUsable = item.isUsable() || item.isSelectable();
							this.payItems.add(item);
							hasCard = true;
							continue;
						}

						// A selected quickpay item fills the slot itself. A selected alipay, wx,
						// or balance while visible gets the first bound card instead. A selected
						// addcard also gets the first card, and that card is then selected through
						// selectItem; any other selection leaves the slot empty.
						if(!"quickpay".equals(selected.paymentType)) {
							if(!"alipay".equals(selected.paymentType) && !"wx".equals(selected.paymentType) && (!"balance".equals(selected.paymentType) || !CashierManager.getInstance().isVisible())) {
								if(!"addcard".equals(selected.paymentType) || channels.orderInfo.cards.size() <= 0 || hasCard) {
									continue;
								}

								cardIndex = cardIndex == -1 ? this.payItems.size() : cardIndex;
								item = ((PaymentView)this.getActivity()).createCardItem(channels, channels.orderInfo.cards.get(0), false, false, -1);
								cardUsable = item.isUsable() || item.isSelectable();
								this.payItems.add(item);
								((PaymentView)this.getActivity()).selectItem(item);
								hasCard = true;
								continue;
							}

							if(channels.orderInfo.cards.size() <= 0 || hasCard) {
								continue;
							}

							cardIndex = cardIndex == -1 ? this.payItems.size() : cardIndex;
							item = ((PaymentView)this.getActivity()).createCardItem(channels, channels.orderInfo.cards.get(0), false, false, -1);
							cardUsable = item.isUsable() || item.isSelectable();
							this.payItems.add(item);
							hasCard = true;
							continue;
						}

						if(hasCard) {
							continue;
						}

						if(cardIndex == -1) {
							cardIndex = this.payItems.size();
						}

						cardUsable = selected.isUsable() || selected.isSelectable();
						this.payItems.add(selected);
						hasCard = true;
					}
				}
				// Quickpay never reaches the shared add below; its card item was already added
				// inside this branch.
				continue;
			}

			this.payItems.add(item);
		}

		// In display modes 2 and 3, or while loading, the list is shown as built: no add-card
		// entry, reordering, trimming or button update.
		if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && (CashierManager.cashDeskInfo.cashierInfo.displayMode == 2 || CashierManager.cashDeskInfo.cashierInfo.displayMode == 3)) {
			this.bottomBar.setItems(this.payItems);
			return;
		}

		if(CashierManager.getInstance().isLoading()) {
			this.bottomBar.setItems(this.payItems);
			return;
		}

		// These checks read cashDeskInfo.payChannels rather than the channels argument; the
		// add-card entry also needs quickpay in that list and addCardEnabled set to "1".
		if((!hasCard || !cardUsable) && this.getActivity() != null && CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.payChannels.warnings.size() > 0 && CashierManager.cashDeskInfo.payChannels.warnings.contains("quickpay") && "1".equals(CashierManager.cashDeskInfo.payChannels.orderInfo.addCardEnabled)) {
			PayItem addCard = new PayItem();
			addCard.iconUrl = "";
			addCard.status = "1";
			addCard.title = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
			if(CashierManager.cashDeskInfo.payChannels.orderInfo != null && !TextUtils.isEmpty(CashierManager.cashDeskInfo.payChannels.orderInfo.addCardDesc)) {
				addCard.subTitle = CashierManager.cashDeskInfo.payChannels.orderInfo.addCardDesc;
			}

			addCard.accountNo = "";
			addCard.cardType = "addcard";
			// While the manager is visible, the entry is checked for pay type quickpay or addcard;
			// otherwise balance also counts.
			addCard.isChecked = CashierManager.getInstance().isVisible()
					? "quickpay".equals(((PaymentView)this.getActivity()).getPayType())
					|| "addcard".equals(((PaymentView)this.getActivity()).getPayType())
					: "quickpay".equals(((PaymentView)this.getActivity()).getPayType())
					|| "balance".equals(((PaymentView)this.getActivity()).getPayType())
					|| "addcard".equals(((PaymentView)this.getActivity()).getPayType());
			if(addCard.isChecked) {
				this.buttonText = this.getActivity().getResources().getString(R.string.tt_cj_pay_add_bank_card);
			}

			addCard.paymentType = "addcard";
			addCard.bankName = "";
			addCard.cardId = "";
			addCard.tipText = "";
			addCard.hasQuickPayCard = hasCard;
			// The primary tag text prefers shortText over label; the tags come from getPayTag with
			// 3 for the primary tag and 1 for the secondary.
			addCard.primaryTag = PayUtils.getPayTag(null, 3);
			if(addCard.primaryTag != null) {
				if(!TextUtils.isEmpty(addCard.primaryTag.shortText)) {
					addCard.primaryTagText = addCard.primaryTag.shortText;
				} else if(!TextUtils.isEmpty(addCard.primaryTag.label)) {
					addCard.primaryTagText = addCard.primaryTag.label;
				}
			}

			if(CashierManager.cashDeskInfo.payChannels.orderInfo != null) {
				addCard.noticeText = CashierManager.cashDeskInfo.payChannels.orderInfo.noticeText;
				addCard.noticeTitle = CashierManager.cashDeskInfo.payChannels.orderInfo.noticeTitle;
				addCard.noticeUrl = CashierManager.cashDeskInfo.payChannels.orderInfo.noticeUrl;
				addCard.noticeType = CashierManager.cashDeskInfo.payChannels.orderInfo.noticeType;
			}

			addCard.secondaryTag = PayUtils.getPayTag(null, 1);
			if(addCard.secondaryTag != null && !TextUtils.isEmpty(addCard.secondaryTag.label)) {
				addCard.secondaryTagText = addCard.secondaryTag.label;
			}

			this.payItems.add(addCard);
		}

		// Move the card item, and a trailing add-card item, to where the first card-type channel was listed
		if(insertIndex != -1 && insertIndex < this.payItems.size()) {
			// insertIndex counts channel types while cardIndex counts payItems, so the target is
			// clamped with min. Take types [alipay, quickpay, wx] with an unusable card: the list
			// is [alipay, card, wx, addcard]. Removing addcard, then the card, leaves [alipay,
			// wx]; the card goes back in at min(1,2)=1 and addcard at 2, giving [alipay, card,
			// addcard, wx].
			if(cardIndex != -1 && cardIndex < this.payItems.size()) {
				PayItem cardItem = this.payItems.get(cardIndex);
				PayItem lastItem = this.payItems.get(this.payItems.size() - 1);
				boolean moveAddCard = "addcard".equals(lastItem.paymentType);
				if(moveAddCard) {
					this.payItems.remove(this.payItems.size() - 1);
				}
				this.payItems.remove(cardIndex);
				int target = Math.min(insertIndex, this.payItems.size());
				this.payItems.add(target, cardItem);
				if(moveAddCard) {
					this.payItems.add(target + 1, lastItem);
				}
			} else {
				PayItem lastItem = this.payItems.get(this.payItems.size() - 1);
				if("addcard".equals(lastItem.paymentType)) {
					this.payItems.remove(this.payItems.size() - 1);
					this.payItems.add(insertIndex, lastItem);
				}
			}
		}

		// Drop the surplus items beyond the channel's limit
		int surplus = this.countPayOptions() - channels.code;
		if(surplus > 0 && !this.finished) {
			for(; removed < surplus; removed++) {
				this.payItems.remove(this.payItems.size() - 1);
			}
		}

		this.bottomBar.setItems(this.payItems);
		this.updateConfirmText();
		// The button is given 20 when cashDeskInfo exists and useCompactText holds, otherwise 24.
		ViewUtils.setButtonState(this.confirmView, this.isConfirmEnabled(), true, CashierManager.cashDeskInfo != null && this.useCompactText() ? 20 : 24);
	}

	/**
	 * Runs only when cashDeskInfo is present, an activity is attached and the manager is paused; a
	 * null request does nothing. Success and failure both go to handleResponse with the same
	 * tradeNo, so the response body decides the outcome.
	 */
	public void startTradeConfirm(final String tradeNo) {
		if(CashierManager.cashDeskInfo != null && this.getActivity() != null && CashierManager.getInstance().isPaused()) {
			PayRequest request = PayUtils.createPayRequest((Context)this.getActivity(), CashierManager.cashDeskInfo, ((PaymentView)this.getActivity()).getSelectedMethod());
			if(request != null) {
				RequestCallback callback = new RequestCallback() {
					@Override
					public void onSuccess(JSONObject object) {
						PaymentPanel.this.handleResponse(object, tradeNo);
					}

					@Override
					public void onFailure(JSONObject object) {
						PaymentPanel.this.handleResponse(object, tradeNo);
					}
				};
				String url = PayUtils.getGatewayUrl(true);
				// pollStartTime is stamped before the post and lastChangePayTypeTime after it;
				// loading is set only once the request is sent.
				this.pollStartTime = System.currentTimeMillis();
				this.pollTask = RequestSender.post(url, PayUtils.buildPublicParams("tp.cashdesk.trade_confirm", request.toJsonString(), (String)null), PayUtils.buildHeaderParams(url, "tp.cashdesk.trade_confirm"), callback);
				this.lastChangePayTypeTime = System.currentTimeMillis();
				this.setLoading(true);
			}
		}
	}

	/**
	 * Removing callbacks and messages with a null token clears everything pending on the handler.
	 * The handler is kept for reuse unless releaseHandler is true, and pollThread is only
	 * dereferenced here.
	 */
	public void stopTimer(boolean releaseHandler) {
		this.active.set(false);
		if(this.countdownHandler != null) {
			this.countdownHandler.removeCallbacksAndMessages((Object)null);
			if(releaseHandler) {
				this.countdownHandler = null;
			}
		}

		this.pollThread = null;
	}

	/**
	 * The background update and hiding happen only when the host is a PaymentView, but
	 * onVisibilityChanged is always called, with false as its second argument.
	 */
	public void refreshPayView(boolean visible, boolean hide) {
		if(this.getActivity() != null && this.getActivity() instanceof PaymentView) {
			((PaymentView)this.getActivity()).updateBackground("#01000000", 0, ((PaymentView)this.getActivity()).getPayType(), 0);
			if(hide) {
				this.setHidden(true);
			}
		}

		this.onVisibilityChanged(visible, false);
	}

	/**
	 * Display mode 3 re-runs adjustLayout and mode 2 re-runs updateLayoutForConfig, both with no
	 * configuration; any other mode, or missing cashier info, does nothing.
	 */
	public void onPayStateChanged(int state) {
		if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayMode == 3) {
			this.adjustLayout((Configuration)null);
			return;
		}

		if(CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.cashierInfo != null && CashierManager.cashDeskInfo.cashierInfo.displayMode == 2) {
			this.updateLayoutForConfig((Configuration)null);
		}
	}
}
