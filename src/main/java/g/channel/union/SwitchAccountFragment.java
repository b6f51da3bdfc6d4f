/*
 * Shows a login screen that offers saved accounts to sign in with again. The fragment-scoped
 * SwitchAccountViewModel supplies the account list, switch results, user-info results and delete
 * results, and each one is routed to its own handler. accountList is the single list behind both
 * the header card and the popup adapter: the saved accounts come first, capped at maxAccountCount,
 * and a trailing empty String marks the add-account row. LoginInfoHolder fills in each saved
 * account's last game and login time once per successful load. Cancelling and deleting the
 * logged-in account are both reported by posting a UserInfoResponse to the activity-scoped
 * LoginViewModel.
 */
package g.channel.union;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ugame.framework.module.network.Resource;
import com.bytedance.ugame.sdk.module.account.login.ui.LoginActivity;
import com.bytedance.ralrino.sdk.module.account.login.ui.dialog.DeleteAccountDialog;
import com.bytedance.ralrino.sdk.module.account.login.utils.RecyclerLinearLayoutManager;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.LoginInfoListResponse;
import com.bytedance.ugame.sdk.module.account.pojo.TTSwitchAccountResponse;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoResponse;
import com.bytedance.ugame.sdk.module.account.switchaccount.viewmodel.SwitchAccountViewModel;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;

import com.ralrino.AppLogHelper;
import com.ralrino.LanguageChecker;
import com.ralrino.SdkConfigManager;
import g.channel.union.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Also acts as a LoginActivity back interceptor while it is resumed, so a back press at the root
 * of the navigation stack is treated as cancelling login.
 */
public class SwitchAccountFragment extends BaseFragment implements View.OnClickListener, LoginActivity.BackInterceptor {

    private ImageView closeButton;
    private ImageView backButton;
    private ImageView logoView;
    private TextView nicknameView;
    private ImageView accountIcon;
    private TextView lastLoginTipView;
    private TextView lastLoginTimeView;
    private TextView lastLoginGameText;
    private ImageView showAllArrow;

    private PopupWindow historyPopup;
    private MultiTypeAdapter historyAdapter;
    private SwitchAccountRepository repository;
    /**
     * Holds UserInfoData entries followed by one "" String, and the adapter is given this same
     * list object. Code that indexes it must allow for that String at the end.
     */
    private List<Object> accountList = new ArrayList<>();
    public static final int MIN_HISTORY_COUNT = 2;
    private Button enterGameButton;
    private RelativeLayout currentAccountLayout;
    private TextView moreText;
    private ItemClickListener itemListener;
    private LoginWayListener deleteListener;

    /**
     * Upper limit on saved accounts copied from the first successful list, not counting the
     * trailing "" row.
     */
    private int maxAccountCount = 6;
    private String successCode = "success";
    public String baseUrl = "https://gateway.example";
    /**
     * The account shown in the header card and the one used by enter-game, switch and user-info
     * handling. It changes whenever the user picks a row in the popup.
     */
    private UserInfoData currentUser;
    /**
     * The first account from the first successful list load. It is flagged isCurrentLogin and
     * compared by userId when an account is deleted.
     */
    private UserInfoData currentLoginUser;
    private SwitchAccountViewModel viewModel;
    private LoginInfoHolder loginInfoViewModel;
    /**
     * Set only after a successful login-info load and cleared again on error, so a later call to
     * requestLoginInfo can retry.
     */
    private boolean loginInfoLoaded;
    private boolean isSwitchAccount = false;
    public final int initialMode = 0;
    private ViewModelProvider.Factory viewModelFactory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Decides whether the back arrow is wired up in onCreateView; when false, backButton
            // stays null.
            isSwitchAccount = getArguments().getBoolean("is_switch_account", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_switch_account, container, false);
        // The back button is looked up and shown only when the screen was opened as a
        // switch-account flow.
        if (isSwitchAccount) {
            backButton = rootView.findViewById(R.id.img_back);
            backButton.setOnClickListener(this);
            backButton.setVisibility(View.VISIBLE);
        }
        showAllArrow = rootView.findViewById(R.id.img_show_all_count);
        showAllArrow.setImageResource(R.drawable.icon_down);
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        accountIcon = rootView.findViewById(R.id.iv_account_icon);
        lastLoginTipView = rootView.findViewById(R.id.tv_last_login_tip);
        lastLoginTimeView = rootView.findViewById(R.id.tv_last_login_time);
        currentAccountLayout = rootView.findViewById(R.id.rl_current_acount);
        currentAccountLayout.setOnClickListener(this);
        moreText = rootView.findViewById(R.id.tv_more);
        moreText.setOnClickListener(this);
        enterGameButton = rootView.findViewById(R.id.btn_enter_game);
        enterGameButton.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        logoView = rootView.findViewById(R.id.img_logo);
        lastLoginGameText = rootView.findViewById(R.id.tv_last_login_game);
        // The logo view may be missing from the layout, so the image load is skipped when it is
        // null. The fallback drawable depends on the SDK variant.
        if (logoView != null) {
            ImageLoader.loadImage(getActivity(), logoView,
                    SdkConfigManager.getInstance().getLogoUrl(),
                    SdkCoreData.isMSdk() ? R.drawable.logo_m : R.drawable.logo);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        repository = new AccountRepositoryImpl();
        viewModelFactory = new SwitchAccountViewModelFactory(repository);
        // The ViewModel is scoped to the fragment, so it survives the view being recreated while
        // the fragment is kept.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(SwitchAccountViewModel.class);
        // Clearing the list forces the next successful account-list emission to rebuild it from
        // scratch in onAccountListResult.
        accountList.clear();
        // The observers use the fragment as their lifecycle owner, not its view. Removing them
        // first stops a recreated view from stacking duplicate observers that would each run the
        // handlers.
        viewModel.getAccountList().removeObservers(this);
        viewModel.getSwitchResult().removeObservers(this);
        viewModel.getAccountInfoResult().removeObservers(this);
        viewModel.getAccountList().observe(this, new Observer<Resource<List<UserInfoData>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<UserInfoData>> listResource) {
                onAccountListResult(listResource);
            }
        });
        viewModel.getSwitchResult().observe(this, new Observer<Resource<TTSwitchAccountResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<TTSwitchAccountResponse> accountResponseResource) {
                onSwitchAccountResult(accountResponseResource);
            }
        });
        viewModel.getAccountInfoResult().observe(this, new Observer<Resource<UserInfoResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoResponse> userInfoResponseResource) {
                onUserInfoResult(userInfoResponseResource);
            }
        });
        // Called only after all three observers are attached, so any result it leads to reaches a
        // registered observer.
        viewModel.resetRefreshTrigger();
        // A new holder is created on every view creation, and its LiveData is observed directly
        // instead of going through ViewModelProviders.
        loginInfoViewModel = new LoginInfoHolder(new LoginInfoRepository());
        loginInfoViewModel.getLoginInfo().observe(this, new Observer<Resource<LoginInfoListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<LoginInfoListResponse> resource) {
                onLoginInfoResult(resource);
            }
        });
    }

    /**
     * Builds the request for per-account login info from every UserInfoData that has a non-zero
     * ttUserId, sending each one's token as a string. The "" row is skipped by the instanceof
     * check. Nothing is sent, and no loading indicator appears, when the list is empty, when info
     * is already loaded, or when no account qualifies.
     */
    private void requestLoginInfo(List<Object> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        if (loginInfoLoaded) {
            return;
        }
        List<String> userIds = new ArrayList<>();
        for (Object account : accounts) {
            if (account instanceof UserInfoData) {
                UserInfoData user = (UserInfoData) account;
                if (user.ttUserId != 0L) {
                    userIds.add(String.valueOf(user.token));
                }
            }
        }
        if (!userIds.isEmpty()) {
            loginInfoViewModel.setAccounts(userIds);
            showLoading();
        }
    }

    /**
     * Hides the loading indicator for every result, including a null one. Only SUCCESS and ERROR
     * change loginInfoLoaded. SUCCESS marks the info as loaded even when the response carries no
     * data, so an empty reply is not requested again.
     */
    private void onLoginInfoResult(Resource<LoginInfoListResponse> result) {
        hideLoading();
        if (null != result) {
            switch (result.status) {
                case SUCCESS: {
                    LoginInfoListResponse data = result.data;
                    if (data != null && data.data != null) {
                        applyLoginInfo(LoginInfoMapper.toUserIdMap(data.data.loginInfoDataList));
                    }
                    loginInfoLoaded = true;
                    break;
                }
                case ERROR:
                    loginInfoLoaded = false;
                    break;
            }
        }
    }

    /**
     * The map is keyed by ttUserId. The currently logged-in account is left as it is, and any
     * other matched account takes the game name and the later of the two login times. For example,
     * a stored loginTime of 100 against a fetched 250 becomes 250, while a fetched 50 leaves 100
     * in place.
     */
    private void applyLoginInfo(Map<Long, LoginInfoData> loginInfoMap) {
        if (loginInfoMap == null) {
            return;
        }
        if (accountList == null || accountList.isEmpty()) {
            return;
        }
        for (Object obj : accountList) {
            if (obj instanceof UserInfoData) {
                UserInfoData user = (UserInfoData) obj;
                LoginInfoData loginInfo = loginInfoMap.get(user.ttUserId);
                if (user.isCurrentLogin) {
                    continue;
                }
                if (loginInfo == null) {
                    continue;
                }
                user.lastLoginGameName = loginInfo.gameName;
                if (user.loginTime < loginInfo.loginTime) {
                    user.loginTime = loginInfo.loginTime;
                }
            }
        }
        // The adapter exists only after the popup has been opened once. Before that the updated
        // fields are simply read when the popup is first built.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The loading indicator is shown only when the host is a LoginActivity that is not finishing.
     * In any other host the call does nothing.
     */
    private void showLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).showLoading();
            }
        }
    }

    private void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (activity instanceof LoginActivity) {
                ((LoginActivity) activity).hideLoading();
            }
        }
    }

    /**
     * Needs currentUser to be set already, which showCurrentUser does on the first successful
     * account list. The full accountList is handed to LoginManager with the account's login type.
     */
    private void onUserInfoResult(Resource<UserInfoResponse> event) {
        int loginType = currentUser.loginType;
        LoginManager.getInstance().onAutoLoginResult(this, event, accountList, loginType);
    }

    /**
     * When the response carries data, currentUser is updated in place. The mobile number is copied
     * over, and a non-empty mobile forces userType to 2. Each entry in connects is matched on its
     * platform key, and the plain and _v2 forms of a key fill the same name field, differing only
     * in the matching "new" flag. A linked name that no entry mentions is reset to "".
     * LoginManager is called in every case, even when the result or its data is null.
     */
    private void onSwitchAccountResult(Resource<TTSwitchAccountResponse> switchResult) {
        if (switchResult != null && switchResult.data != null && switchResult.data.data != null) {
            currentUser.mobile = switchResult.data.data.mobile;
            // An empty mobile keeps the existing userType, so a user of type 2 with no mobile
            // falls back to showing the nickname in showNickname.
            currentUser.userType = TextUtils.isEmpty(currentUser.mobile) ? currentUser.userType : 2;
            boolean hasAweme = false;
            boolean hasToutiao = false;
            if (switchResult.data.data.connects != null) {
                for (int i = 0; i < switchResult.data.data.connects.size(); ++i) {
                    Map<String, String> connect = switchResult.data.data.connects.get(i);
                    if (connect.get("platform").equals("aweme")) {
                        hasAweme = true;
                        currentUser.awemeName = connect.get("platform_screen_name");
                        currentUser.isAwemeNew = false;
                    } else if (connect.get("platform").equals("aweme_v2")) {
                        hasAweme = true;
                        currentUser.awemeName = connect.get("platform_screen_name");
                        currentUser.isAwemeNew = true;
                    } else if (connect.get("platform").equals("toutiao")) {
                        hasToutiao = true;
                        currentUser.toutiaoName = connect.get("platform_screen_name");
                        currentUser.isToutiaoNew = false;
                    } else if (connect.get("platform").equals("toutiao_v2")) {
                        hasToutiao = true;
                        currentUser.toutiaoName = connect.get("platform_screen_name");
                        currentUser.isToutiaoNew = true;
                    }
                }
            }
            if (!hasAweme) {
                currentUser.awemeName = "";
            }
            if (!hasToutiao) {
                currentUser.toutiaoName = "";
            }
        }
        LoginManager.getInstance().onSwitchAccountResult(getActivity(), switchResult, viewModel, currentUser);
    }

    /**
     * Runs after a delete is confirmed and the selected-account LiveData emits. The list is
     * changed only on SUCCESS with data, and only when the element is actually found by equals.
     */
    private void onDeleteAccountResult(Resource<UserInfoData> deleteResult) {
        if (deleteResult != null && deleteResult.status == Resource.Status.SUCCESS && deleteResult.data != null) {
            if (accountList.remove(deleteResult.data)) {
                // Accounts are compared by userId rather than by object identity. A match posts
                // code -100000 with the logged-in user to the activity's LoginViewModel.
                if (currentLoginUser != null && deleteResult.data.userId == currentLoginUser.userId) {
                    // the account that is currently logged in was removed
                    UserInfoResponse userInfoResponse = new UserInfoResponse();
                    userInfoResponse.code = -100000;
                    userInfoResponse.data = this.currentLoginUser;
                    if (getActivity() != null) {
                        ViewModelProviders.of(getActivity()).get(LoginViewModel.class).getLoginResult().setValue(userInfoResponse);
                    }
                }
                historyAdapter.notifyDataSetChanged();
                // A size above 1 means at least one account remains alongside the "" row. For
                // example, [A, B, ""] minus B leaves [A, ""], so A is shown, while [A, ""] minus A
                // leaves [""], so the popup closes and the login main screen opens.
                if (accountList.size() > 1) {
                    showCurrentUser((UserInfoData) accountList.get(0));
                } else {
                    dismissPopup();
                    if (getActivity() != null) {
                        try {
                            LoginMainFragment loginMainFragment = new LoginMainFragment();
                            getCurNavController().navigate(loginMainFragment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only SUCCESS is handled. The list is built on the first success while it is still empty;
     * later emissions only refresh the header card.
     */
    private void onAccountListResult(Resource<List<UserInfoData>> listResource) {
        switch (listResource.status) {
            case SUCCESS: {
                if (accountList.isEmpty()) {
                    if (listResource != null) {
                        if (listResource.data != null && !listResource.data.isEmpty()) {
                            UserInfoData userInfoData = listResource.data.get(0);
                            showCurrentUser(userInfoData);
                            currentLoginUser = userInfoData;
                            currentLoginUser.isCurrentLogin = true;
                            // Caps the copy at maxAccountCount. With 9 accounts and a limit of 6,
                            // subList(0, 6) adds the first six.
                            if (listResource.data.size() >= maxAccountCount) {
                                accountList.addAll(listResource.data.subList(0, maxAccountCount));
                            } else {
                                accountList.addAll(listResource.data);
                            }
                        }
                        // Runs before the "" row is appended. requestLoginInfo would skip the
                        // String anyway, and it returns early when no accounts were added.
                        requestLoginInfo(accountList);
                        // trailing entry for the "more accounts" row
                        accountList.add("");
                        // Appended even when the server list is empty or null, which leaves
                        // accountList as [""] with only the add-account row.
                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Guards the case where the list holds only the "" row, which must not be cast
                    // to UserInfoData.
                    if (accountList.get(0) instanceof UserInfoData) {
                        showCurrentUser(currentUser == null ? (UserInfoData) accountList.get(0) : currentUser);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A separate if rather than part of the chain below, because the back view's id matches
        // none of the later branches.
        if (id == R.id.img_back) {
            getCurNavController().popBackStack();
        }
        if (id == R.id.rl_current_acount) {
            showHistoryPopup(currentAccountLayout);
        } else if (id == R.id.tv_more) {
            openLoginMain();
            LoginEventReporter.reportLoginMoreClick(1);
        } else if (id == R.id.btn_enter_game) {
            // Clears the stored current user and the log user info before the early return, so
            // both are reset even when there is nothing to enter with.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showLoading();
            }
            LoginManager.getInstance().setCurrentUser(null);
            AppLogHelper.setUserInfo(0L, "");
            if (accountList == null || accountList.isEmpty()) {
                return;
            }
            // Two entries means at least one account plus the "" row. The chosen currentUser is
            // then handed to the ViewModel as the pending account.
            if (accountList.size() >= 2) {
                if (currentUser != null) {
                    viewModel.setPendingAccount(currentUser);
                }
            }
        } else if (id == R.id.img_close) {
            // Cancelling is skipped while the activity is finishing, because it posts to an
            // activity-scoped ViewModel.
            if (getActivity() != null && !(getActivity().isFinishing())) {
                cancelLogin();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup sits at absolute window coordinates taken from the anchor when it was shown.
        // It is dismissed because those coordinates are stale after a configuration change.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    /**
     * Builds both popup listeners. It is called only while the popup is first built, before the
     * binders that receive the listeners are created.
     */
    private void initListeners() {
        itemListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last position is the "" add-account row whenever the list holds more than
                // that row. It opens the login main screen, and the popup is then dismissed like
                // every other click.
                if (accountList != null && (position == accountList.size() - 1) && accountList.size() > 1) {
                    openLoginMain();
                } else {
                    if (accountList == null || accountList.isEmpty()) {
                        return;
                    }
                    Object obj = accountList.get(position);
                    if (obj instanceof UserInfoData) {
                        UserInfoData userInfoData = (UserInfoData) obj;
                        currentUser = userInfoData;
                        // The "last login" tip is shown only when the chosen account is the first
                        // in the list, by userId.
                        if (isFirstAccountCurrent()) {
                            lastLoginTipView.setVisibility(View.VISIBLE);
                        } else {
                            lastLoginTipView.setVisibility(View.GONE);
                        }
                        showNickname(userInfoData);
                        showAccountIcon(userInfoData);
                        showLastLoginGame(userInfoData);
                        lastLoginTimeView.setText(TimeFormatter.formatRelativeTime(getContext(), userInfoData.loginTime, Locale.ENGLISH));
                    }
                }
                dismissPopup();
            }
        };

        // The position is captured when the delete icon is tapped. On confirm, the account at that
        // index is passed to selectAccount, and its result returns through getSelectedAccountInfo
        // to onDeleteAccountResult.
        deleteListener = new LoginWayListener() {
            @Override
            public void onLoginWayChanged(int position) {
                DeleteAccountDialog deleteAccountDialog = DeleteAccountDialog.create(getContext(), new DeleteAccountDialog.DeleteAccountListener() {
                    @Override
                    public void onConfirmDelete() {
                        if (accountList != null && !accountList.isEmpty()) {
                            UserInfoData selectedAccount = (UserInfoData) accountList.get(position);
                            viewModel.selectAccount(selectedAccount);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                deleteAccountDialog.showDialog();
            }
        };
    }

    /**
     * A null argument leaves both currentUser and the header card unchanged.
     */
    private void showCurrentUser(UserInfoData userInfoData) {
        if (userInfoData != null) {
            currentUser = userInfoData;
            lastLoginTimeView.setText(TimeFormatter.formatRelativeTime(getContext(), userInfoData.loginTime, Locale.ENGLISH));
            showNickname(userInfoData);
            showAccountIcon(userInfoData);
            showLastLoginGame(userInfoData);
        }
    }

    private void showLastLoginGame(UserInfoData userInfoData) {
        if (userInfoData != null && lastLoginGameText != null) {
            // The last-game line stays empty for the logged-in account and for accounts with no
            // recorded game name. Otherwise the game name is placed into a localized format
            // string.
            if (userInfoData.isCurrentLogin || TextUtils.isEmpty(userInfoData.lastLoginGameName)) {
                lastLoginGameText.setText("");
            } else {
                String gameName = String.format(getContext().getString(R.string.union_sdk_switch_account_last_login_game), userInfoData.lastLoginGameName);
                lastLoginGameText.setText(gameName);
            }
        }
    }

    /**
     * The popup, its adapter, its listeners and the delete-result observer are built lazily on the
     * first call and then reused. Deletion results are therefore observed only after the popup has
     * been opened once.
     */
    private void showHistoryPopup(View chooseView) {
        if (historyPopup == null) {
            viewModel.getSelectedAccountInfo().observe(this,
                    new Observer<Resource<UserInfoData>>() {
                        @Override
                        public void onChanged(@Nullable Resource<UserInfoData> userInfoDataResource) {
                            onDeleteAccountResult(userInfoDataResource);
                        }
                    });
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_popup_history_account, null, false);
            final RecyclerView historyList = view.findViewById(R.id.ry_history_account);
            // The list's height limit is 200dp converted to pixels and handed to the custom layout
            // manager.
            int maxHeight = (int) DisplayUtils.dpToPx(SdkCoreData.getInstance().getAppContext(), 200.0F);
            historyList.setLayoutManager(new RecyclerLinearLayoutManager(getActivity(), maxHeight));
            initListeners();
            historyAdapter = new MultiTypeAdapter();
            // The String row is bound by AddAccountViewBinder and accounts by
            // HistoricalAccountItemBinder, so the trailing "" must stay a String.
            historyAdapter.register(String.class, new AddAccountViewBinder(itemListener, getActivity()));
            historyAdapter.register(UserInfoData.class, new HistoricalAccountItemBinder(itemListener, deleteListener, getActivity()));
            // The adapter gets the same accountList object, so changes made elsewhere appear after
            // notifyDataSetChanged without calling setItems again.
            historyAdapter.setItems(accountList);
            historyList.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
            int popupWidth;
            // Matches the popup width to the account card that anchors it. WRAP_CONTENT is used
            // when there is no anchor.
            if (chooseView != null) {
                popupWidth = chooseView.getMeasuredWidth();
            } else {
                popupWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // The final true makes the popup focusable. Together with the background drawable set
            // below, this lets touches outside close it.
            historyPopup = new PopupWindow(view,
                    popupWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
            historyPopup.setBackgroundDrawable(dw);
            historyPopup.setTouchable(true);
            historyPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // On close, the list is scrolled back to the top for the next opening, and the entry
            // controls hidden in showHistoryPopup are shown again.
            historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    historyList.smoothScrollToPosition(0);
                    setEntryVisibility(View.VISIBLE);
                }
            });
        }
        // Refreshes on every opening so that edits to accountList made while the popup was closed
        // appear.
        if (historyAdapter != null) {
            historyAdapter.notifyDataSetChanged();
        }
        String currentLanguage = Locale.getDefault().getLanguage();
        if (LanguageChecker.getInstance().isRtlLanguage(currentLanguage)) {
            showPopup(true, chooseView);
        } else {
            showPopup(false, chooseView);
        }
        // Hides "more" and enter-game while the popup is open. The dismiss listener restores them.
        setEntryVisibility(View.INVISIBLE);
    }

    private void setEntryVisibility(int visibility) {
        if (moreText != null) {
            moreText.setVisibility(visibility);
        }
        if (enterGameButton != null) {
            enterGameButton.setVisibility(visibility);
        }
    }

    private void dismissPopup() {
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    private void openLoginMain() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_need_shou_back", true);
        if (getActivity() != null) {
            try {
                LoginMainFragment loginMainFragment = new LoginMainFragment();
                loginMainFragment.setArguments(bundle);
                getCurNavController().navigate(loginMainFragment, "LoginMainFragment");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the selection as the first account when the list is empty. It expects entry 0 to be a
     * UserInfoData and currentUser to be non-null.
     */
    private boolean isFirstAccountCurrent() {
        boolean result = true;
        if (accountList != null && !accountList.isEmpty()) {
            UserInfoData userInfoData = (UserInfoData) accountList.get(0);
            if (userInfoData.userId != currentUser.userId) {
                result = false;
            }
        }
        return result;
    }

    private void showNickname(UserInfoData userInfoData) {
        if (userInfoData != null) {
            // A userType of 2 with a mobile number shows the number in place of the nickname. Any
            // other case shows the nickname.
            if (userInfoData.userType == 2 && !TextUtils.isEmpty(userInfoData.mobile)) {
                nicknameView.setText(userInfoData.mobile);
            } else {
                nicknameView.setText(userInfoData.nickname);
            }
        }
    }

    private void showAccountIcon(UserInfoData data) {
        if (data != null) {
            Drawable drawable = LoginTypeHelper.getLoginIcon(SdkCoreData.getInstance().getAppContext(), data.loginType);
            accountIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Places the popup at the anchor's own window position through the decor view, so it overlays
     * the account card instead of dropping below it. It needs historyPopup to exist and the
     * fragment to be attached to an activity.
     */
    private void showPopup(boolean isShowOnLeft, View chooseView) {
        int[] windowPos = new int[2];
        if (chooseView != null) {
            chooseView.getLocationInWindow(windowPos);
        }
        // A vertical offset in dp, converted to pixels, negated and added to the y coordinate
        // before the popup is shown.
        int offsetYFixed = (int) -DisplayUtils.dpToPx(SdkCoreData.getInstance().getAppContext(), 0.0F);
        windowPos[1] += offsetYFixed;
        historyPopup.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.NO_GRAVITY, windowPos[0], windowPos[1]);
        historyPopup.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration happens on every resume, and removal happens only in onDestroy.
        registerLoginActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup from outliving the fragment's window.
        dismissPopup();
        unregisterLoginActivity();
    }

    private void registerLoginActivity() {
        LoginActivity activity = getLoginActivity();
        if (activity != null) {
            activity.addBackInterceptor(this);
        }
    }

    private void unregisterLoginActivity() {
        LoginActivity activity = getLoginActivity();
        if (activity != null) {
            activity.removeBackInterceptor(this);
        }
    }

    /**
     * Returns null when the host is not a LoginActivity, so registering and unregistering do
     * nothing there.
     */
    @Nullable
    private LoginActivity getLoginActivity() {
        LoginActivity loginActivity = null;
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            loginActivity = (LoginActivity) activity;
        }
        return loginActivity;
    }

    @Override
    public boolean interceptBack() {
        if (getCurNavController().isAtRoot()) {
            cancelLogin();
        }
        return false;
    }

    /**
     * Posts code -100030 with a cancel message to the activity-scoped LoginViewModel.
     * LiveData.setValue must run on the main thread, which holds for its click and back-press
     * callers.
     */
    private void cancelLogin() {
        UserInfoResponse response = new UserInfoResponse();
        response.code = -100030;
        response.message = "the user cancel login";
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewModelProviders.of(activity).get(LoginViewModel.class).getLoginResult().setValue(response);
        }
    }
}
