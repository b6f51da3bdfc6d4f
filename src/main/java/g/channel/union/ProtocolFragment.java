/*
 * Shows one or two agreement documents in an embedded AgentWeb page, with radio buttons to switch
 * between them and agree/disagree buttons. onCreate reads the document list and flags from the
 * arguments, onCreateView prepares the web container and wires the buttons, and onViewCreated
 * loads the first document and clears the web background. Agree and disagree write the shared
 * "key_cb_agree_protocol" preference and set the LoginViewModel login-success value before
 * leaving. Tapping the only radio button five times shows an id line for the first stored user and
 * copies it to the clipboard.
 */
package g.channel.union;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.ugame.framework.module.util.FlavorUtilKt;
import com.bytedance.ralrino.sdk.module.account.login.viewmodel.LoginViewModel;
import com.bytedance.ugame.sdk.module.account.pojo.UserInfoData;
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData;
import com.just.agentweb.AgentWeb;

import java.util.ArrayList;
import java.util.List;

public class ProtocolFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

    private TextView didTextView;
    private ImageView backButton;
    private ImageView closeButton;

    private LinearLayout buttonLayout;
    private RadioGroup protocolRadioGroup;
    private RadioButton radioOne;
    private RadioButton radioTwo;
    private AgentWeb agentWeb;
    private AgentWeb.PreAgentWeb agentWebPreparer;



    /**
     * Set from "protocol_from_usercenter"; when true the agree/disagree row stays hidden and the
     * close button finishes the activity instead of popping.
     */
    private boolean fromUserCenter = false;
    /**
     * Replaced by the "protocol_info" argument, which may be null, so every reader checks for null
     * or empty.
     */
    private List<ProtocolInfo> protocolInfos = new ArrayList<>();
    private int protocolType = -1;
    private int loginWay;
    private String phone;

    /**
     * Counts taps on the single radio button and is reset to 0 each time it reaches
     * DEBUG_CLICK_LIMIT.
     */
    private int clickCount;

    /**
     * One-based position of the document checked first; showProtocols subtracts 1, so it reads
     * index 0.
     */
    public static final int DEFAULT_CHECKED_INDEX = 1;
    public static final int DEBUG_CLICK_LIMIT = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            protocolInfos = (List<ProtocolInfo>) getArguments().getSerializable("protocol_info");
            protocolType = getArguments().getInt(BundleKeys.KEY_PROTOCOL_TYPE);
            fromUserCenter = getArguments().getBoolean("protocol_from_usercenter");
            // With login_way 2, the agree button leads to VisitorUpgradeVerifyFragment and passes "phone" on.
            loginWay = getArguments().getInt("login_way");
            phone = getArguments().getString("phone");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_protocol, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        FrameLayout webviewParent = view.findViewById(R.id.webview_parent);
        // Only prepared here; no URL loads until showProtocols or onCheckedChanged calls go().
        agentWebPreparer = AgentWeb.with(this)
                .setAgentWebParent(webviewParent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setAgentWebWebSettings(com.ralrino.WebSettingsProvider.createWebSettings())
                .setWebViewClient(new android.webkit.WebViewClient())
                .closeWebViewClientHelper()
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .createAgentWeb()
                .ready();

        closeButton= view.findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        backButton = view.findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        // Back starts visible, and showProtocols hides it again for two documents outside the user
        // centre.
        backButton.setVisibility(View.VISIBLE);
        buttonLayout = view.findViewById(R.id.ll_btn);

        protocolRadioGroup = view.findViewById(R.id.rg);

        radioOne = view.findViewById(R.id.rb_one);
        setupRadioStyle(radioOne);
        // Only the first radio button gets a click listener, which feeds the tap counter in
        // onClick.
        radioOne.setOnClickListener(this);

        radioTwo = view.findViewById(R.id.rb_two);
        setupRadioStyle(radioTwo);

        protocolRadioGroup.setOnCheckedChangeListener(this);

        //同意 不同意按钮
        Button disagreeButton = view.findViewById(R.id.btn_disagree);
        Button agreeButton = view.findViewById(R.id.btn_accept);
        // Hidden up front for the user-centre case; showProtocols shows the row only for two
        // documents when not from the user centre.
        if (fromUserCenter) {
            buttonLayout.setVisibility(View.GONE);
        }

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an attached activity the success value and preference are left alone,
                // but the screen is still popped.
                if (getActivity() != null) {

                    LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                    loginViewModel.getLoginSuccess().setValue(false);
                    SharedPrefs.put("Login", "key_cb_agree_protocol", "false");
                }
                getCurNavController().popBackStack();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the activity check, so the preference is saved even when
                // detached; the success value and navigation need an activity.
                SharedPrefs.put("Login", "key_cb_agree_protocol", "true");

                if (getActivity() != null) {
                    LoginViewModel loginViewModel = ViewModelProviders.of(getActivity()).get(LoginViewModel.class);
                    loginViewModel.getLoginSuccess().setValue(true);
                    if(loginWay!=2){
                        getCurNavController().popBackStack();
                    }else{
                        goToVerify();
                    }
                }
            }
        });

    }

    /**
     * FILL_AND_STROKE with a stroke width of 1 draws each glyph's outline over its fill, which
     * makes the label heavier than the plain font.
     */
    private void setupRadioStyle(TextView textView) {
        Paint tp = textView.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Handles exactly one or two documents; a list of three or more matches neither branch, so
     * nothing loads and agentWeb stays null.
     */
    private void showProtocols(List<ProtocolInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            return;
        }

        if (infoList.size() == 1) {
            // With one entry, size - 1 is 0, so this is the only document, and the page gets a
            // close button but no agree row.
            ProtocolInfo lastInfo = infoList.get(infoList.size() - 1);

            agentWeb = agentWebPreparer.go(lastInfo.protocolUrl);
            radioOne.setText(lastInfo.protocolTitle);
            radioTwo.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            radioOne.setChecked(true);
            closeButton.setVisibility(View.VISIBLE);
            radioOne.setBackground(null);
        } else if (infoList.size() == 2) {
            // With two entries the first radio shows index 0 and the second shows index size - 1,
            // that is 1, and the first document is loaded.
            ProtocolInfo firstInfo = infoList.get(DEFAULT_CHECKED_INDEX - 1);
            radioOne.setChecked(true);
            radioOne.setText(firstInfo.protocolTitle);
            ProtocolInfo lastInfo = infoList.get(infoList.size() - 1);
            radioTwo.setText(lastInfo.protocolTitle);
            radioTwo.setVisibility(View.VISIBLE);

            agentWeb = agentWebPreparer.go(firstInfo.protocolUrl);

            //当非从个人中心来的话
            if(!fromUserCenter){
                buttonLayout.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProtocols(protocolInfos);

        didTextView = view.findViewById(R.id.tv_did_tip);
        // agentWeb is set only when showProtocols loaded a page, so these checks also cover empty
        // lists and lists longer than two.
        if (agentWeb != null && agentWeb.getWebCreator() != null && agentWeb.getWebCreator().getWebParentLayout() != null && agentWeb.getWebCreator().getWebView() != null) {
            WebView webView = agentWeb.getWebCreator().getWebView();
            FrameLayout frameLayout = agentWeb.getWebCreator().getWebParentLayout();
            // 设置背景颜色 透明
            frameLayout.setBackgroundColor(Color.TRANSPARENT);
            // 设置Web视图
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reloads through agentWebPreparer only when more than one document exists: radio one maps
        // to index 0 and radio two to the last index.
        if (R.id.rb_one == checkedId) {
            if (protocolInfos == null || protocolInfos.isEmpty()) {
                return;
            }
            if (protocolInfos.size() > 1) {
                agentWebPreparer.go(protocolInfos.get(0).protocolUrl);
            }
        } else if (R.id.rb_two == checkedId) {
            if (protocolInfos == null || protocolInfos.isEmpty()) {
                return;
            }
            if (protocolInfos.size() > 1) {
                agentWebPreparer.go(protocolInfos.get(protocolInfos.size() - 1).protocolUrl);
            }
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.img_close) {
            // From the user centre the whole activity is finished; otherwise close only pops this
            // screen.
            if (fromUserCenter && getActivity() != null && !getActivity().isFinishing()) {
                //从个人中心添加的
                getActivity().finish();
            } else {
                getCurNavController().popBackStack();
            }
        } else if (id == R.id.img_back) {
            getCurNavController().popBackStack();
        } else if (id == R.id.rb_one) {
            // The tap counter runs only when exactly one document is shown; with two, taps on
            // radio one just switch pages.
            if (protocolInfos == null || protocolInfos.size() != 1) {
                return;
            }

            // 单个协议时连续点击5次显示设备信息
            clickCount++;
            // For example, taps 1 to 4 only raise the count, and tap 5 resets it to 0 and starts
            // the lookup.
            if (clickCount >= DEBUG_CLICK_LIMIT) {
                clickCount = 0;
                final LiveData usersLiveData = com.ralrino.DatabaseManager.getInstance().getDatabase().getUserInfoDao().observeAll();
                usersLiveData.observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // Removing itself on the first delivery makes the lookup one-shot, so
                        // later database changes do not update the id line.
                        usersLiveData.removeObserver(this);
                        onUsersLoaded((List<UserInfoData>) o);
                    }

                    public void onUsersLoaded(@Nullable List<UserInfoData> userList) {
                        UserInfoData current = null;

                        if (userList != null && userList.size() > 0) {
                            // The first row is taken as the current user; with no rows the uid is
                            // shown as 0.
                            current = userList.get(0);
                        }
                        showDid(current, didTextView);
                    }
                });
            }
        }
    }

    private void showDid(UserInfoData current, TextView didTextView) {
        try {
            String  sdkVersion = FlavorUtilKt.isI18nFlavor() ? GameSdkConfig.GLOBAL_SDK_VERSION : GameSdkConfig.SDK_VERSION;
            // Produces "did:<id>,uid:<user id>,sdkVersion:<version>"; which version constant is
            // used depends on FlavorUtilKt.isI18nFlavor().
            String did = String.format("did:%s,uid:%s,sdkVersion:%s", AppLog.getDid(), current != null ? current.userId : 0L, sdkVersion);
            if (didTextView != null && !TextUtils.isEmpty(did)) {
                didTextView.setVisibility(View.VISIBLE);
                didTextView.setText(did);
                // The same text is put on the clipboard under the label "Label", and a toast
                // confirms the copy.
                ClipboardManager clipboard = (ClipboardManager) SdkCoreData.getInstance().getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", did);
                clipboard.setPrimaryClip(clip);
                com.ralrino.ToastUtils.show(SdkCoreData.getInstance().getAppContext(), SdkCoreData.getInstance().getAppContext().getResources().getString(R.string.gsdk_account_copied_to_clipboard));
            }
        } catch (Exception e) {
            // Failures are only printed, so the id line may stay hidden or appear without the
            // clipboard copy.
            e.printStackTrace();
        }
    }

    private void goToVerify() {
        // Does nothing while the activity is finishing, which leaves this screen in place after
        // the agree button has run.
        if(getActivity()!=null && !getActivity().isFinishing()){
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            Fragment targetFragment = new VisitorUpgradeVerifyFragment();
            targetFragment.setArguments(bundle);
            // Calls popBackStackTo with the "ProtocolFragment" tag and 1 before pushing
            // VisitorUpgradeVerifyFragment, which carries the phone argument.
            getCurNavController().popBackStackTo("ProtocolFragment", 1);
            getCurNavController().navigate(targetFragment, "VerifyCodeFragment");
        }
    }
}
