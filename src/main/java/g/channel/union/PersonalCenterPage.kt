/*
 * Shows the signed-in user's personal center, with avatar, nickname, mobile, membership progress
 * and a four-row action list, and keeps it in sync with a PersonalInfoViewModel scoped to the host
 * activity. onCreate must fetch the view model before onInitView runs, because onInitView wires
 * LiveData observers that fill the header and toggle notice flags on the action rows. The rows are
 * built in the init block, and their click lambdas open sub-pages through openPage. The web
 * entries take a fragment from the drawer service, and opening a policy row also marks its red dot
 * as read through clearRedDot.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.bumptech.glide.Glide
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.bytedance.ugame.module.reddot.IReddotService
import com.bytedance.ugame.sdk.module.account.api.PersonalInfo
import com.bytedance.ugame.sdk.module.account.api.bean.MemberInfo
import com.bytedance.ugame.sdk.module.account.personal.ui.dialog.ImageSelectWayDialog
import com.bytedance.ugame.sdk.module.account.personal.viewmodel.PersonalInfoViewModel
import com.bytedance.ralrino.sdk.module.account.settings.AccountSettings
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.news.common.settings.SettingsManager
import com.ralrino.ToastUtils
import kotlinx.android.synthetic.main.fragment_personal_center.*

class PersonalCenterPage : ActionBarPage() {

    // Lateinit, assigned in onCreate; reading it earlier throws.
    private lateinit var mViewModel: PersonalInfoViewModel
    // Both URLs stay null until member info arrives, and until then the two member click listeners
    // do nothing.
    private var ruleUrl: String? = null
    private var privilegeUrl: String? = null

    companion object {
        /**
         * The ITEM_ indices must match the order in which the init block adds rows: real name 0,
         * device manager 1, privacy policy 2, user agreement 3.
         */
        private const val ITEM_USER_AGREEMENT = 3

        /**
         * Lives in the companion object, so every instance of this page shares it for the life of
         * the process; once set, verifyRequired can no longer bring back the real-name notice.
         */
        private var realNameClicked: Boolean = false

        private const val ITEM_REAL_NAME = 0
        private const val ITEM_DEVICE_MANAGER = 1
        private const val ITEM_PRIVACY_POLICY = 2
    }

    override fun getInflateRes(): Int {
        return R.layout.fragment_personal_center
    }

    override fun onInitView(view: View) {
        mViewModel.observeRedDot(this)
        recycler.run {
            layoutManager = LinearLayoutManager(
                this@PersonalCenterPage.context,
                RecyclerView.VERTICAL,
                false
            )
            // Uses the page's own adapter property, which the init block has already filled with
            // the four rows.
            adapter = this@PersonalCenterPage.adapter
        }
        fl_avatar.setOnClickListener {
            if (mViewModel.canUpdateAvatar()) {
                // Disables the avatar frame while the dialog is up so repeated taps cannot stack
                // dialogs; it is re-enabled by the dialog callback or by avatarResult.
                fl_avatar.isClickable = false
                ImageSelectWayDialog(this, mViewModel) {
                    // The callback can fire after the fragment is detached, and then touching the
                    // synthetic view must be skipped.
                    if (isAdded) {
                        fl_avatar.isClickable = true
                    }
                }.show()
            }
        }

        iv_nickname_update.setOnClickListener {
            if (mViewModel.canUpdateNickname()) {
                openPage(NicknameEditPage(), pageName = "NicknameUpdatePage")
            }
        }

        mViewModel.personalInfo.observe(this, Observer<PersonalInfo> {
            // A null PersonalInfo makes each check below see null, so avatar and nickname keep
            // their last values while the mobile line is hidden.
            if (!it?.avatarUrl.isNullOrBlank()) {
                Glide.with(this)
                    .load(it?.avatarUrl)
                    .into(iv_avatar)
            }
            if (!it?.nickname.isNullOrBlank()) {
                tv_nickname.text = it?.nickname
            }
            if (!it?.mobile.isNullOrBlank()) {
                tv_mobile.visibility = View.VISIBLE
                tv_mobile.text = getString(R.string.personal_center_mobile, it?.mobile)
            } else {
                tv_mobile.visibility = View.GONE
            }
        })

        mViewModel.errorMessage.observe(this, Observer {
            ToastUtils.show(context, it)
        })
        mViewModel.avatarResult.observe(this, Observer {
            fl_avatar.isClickable = true
        })
        mViewModel.accountRedDot.observe(this, Observer {
            view_nickname_dot.visibility = if (it == true) View.VISIBLE else View.GONE
        })

        mViewModel.verifyRequired.observe(this, Observer {
            // Shows the notice only when verification is required and the user has not already
            // opened the real-name page.
            items[ITEM_REAL_NAME].showNotice = it == true && !realNameClicked
            adapter.notifyDataSetChanged()
        })
        mViewModel.safetyRedDot.observe(this, Observer {
            items[ITEM_PRIVACY_POLICY].showNotice = it == true
            adapter.notifyDataSetChanged()
        })
        mViewModel.infoRedDot.observe(this, Observer {
            items[ITEM_USER_AGREEMENT].showNotice = it == true
            adapter.notifyDataSetChanged()
        })

        observeMemberInfo()
    }

    private fun observeMemberInfo() {
        MemberInfoManager.getInstance().memberInfoLiveData.observe(this, Observer<MemberInfo> {
            // A null MemberInfo hides the whole member tab and leaves the stored URLs unchanged.
            if (it == null) {
                member_tab.visibility = View.GONE
            } else {
                member_tab.visibility = View.VISIBLE
                member_level.text = SdkCoreData.appContext.getString(
                    R.string.personal_center_member_level,
                    it.level
                )
                // No next level means the top level is reached, so a 1-of-1 bar is drawn
                // completely full.
                if (!it.nextLevel) {
                    member_progress_text.text = SdkCoreData.appContext.getString(
                        R.string.personal_center_member_highest, it.level
                    )
                    member_progress.max = 1
                    member_progress.progress = 1
                } else {
                    member_progress_text.text = SdkCoreData.appContext
                        .getString(
                            R.string.personal_center_member_upgrade_hint,
                            it.nextLevelExperience - it.experience,
                            it.level + 1
                        )

                    // The bar spans only the current level's band, for example lowest 100, next
                    // 300, experience 250 gives max 200, progress 150, and a hint of 50 points
                    // left to reach level + 1.
                    member_progress.max =
                        it.nextLevelExperience - it.currentLowestExperience
                    member_progress.progress =
                        it.experience - it.currentLowestExperience
                }
                ruleUrl = it.ruleUrl
                privilegeUrl = it.privilegeUrl
            }
        })

        member_upgrade_detail_hint.setOnClickListener {
            ruleUrl?.let { url ->
                openPage(
                    getWebViewPage(),
                    url,
                    SdkCoreData.appContext.getString(R.string.personal_center_member_upgrade_rule),
                    "usercenter",
                    "WebViewPage"
                )
            }
        }

        see_welfare.setOnClickListener {
            privilegeUrl?.let { url ->
                val bundle = Bundle().apply {
                    putString("url", url)
                    putString("page_title", getString(R.string.personal_center_byte_member))
                    putString("page_enter_from", "usercenter")
                    putString("pageName", "vip_page")
                }
                // Unlike openPage, this path replaces this fragment's own container id in the
                // fragment manager and adds a back-stack entry, and it also passes a pageName
                // argument in the bundle.
                val fragment = getWebViewPage()
                fragment.arguments = bundle
                fragmentManager?.beginTransaction()?.replace(id, fragment)
                    ?.addToBackStack("WebViewPage")?.commit()
            }
        }
    }

    // Row order fixes the ITEM_ indices; the observers and clearRedDot index into this list
    // directly.
    private val items = ArrayList<ActionItem>()
    // Declared before the init block because property initializers and init blocks run in textual
    // order, so items and adapter must exist when the rows are added.
    private val adapter = ActionItemAdapter(items)

    init {
        items.add(ActionItem(
            R.string.personal_center_real_name,
            R.string.personal_center_real_name_notice,
            false
        ) {
            openPage(RealNameFragment(), pageName = "RealNamePage")
            // Stored in the shared flag so that later verifyRequired updates keep the notice
            // hidden.
            realNameClicked = true
            items[ITEM_REAL_NAME].showNotice = false
            adapter.notifyDataSetChanged()
        })
        items.add(ActionItem(
            R.string.personal_center_device_manager,
            0,
            false
        ) {
            openPage(
                DeviceManagerPage(),
                enterFrom = "usercenter",
                pageName = "DeviceManagerPage"
            )
        })
        items.add(ActionItem(
            R.string.personal_center_privacy_policy,
            R.string.personal_center_policy_update,
            false
        ) {
            // The URL may be null when no account config is available; openPage still navigates
            // and puts the null into the bundle.
            val privacyUrl = SettingsManager.obtain(AccountSettings::class.java)
                .getAccountConfig()?.privacyPolicyUrl
            openPage(
                getWebViewPage(),
                privacyUrl,
                resources.getString(R.string.personal_center_privacy_policy),
                pageName = "WebViewPage"
            )
            clearRedDot(ITEM_PRIVACY_POLICY)
            LoginEventReporter.reportTreatyClick("2")
        })
        items.add(ActionItem(
            R.string.personal_center_user_agreement,
            R.string.personal_center_policy_update,
            false
        ) {
            val agreementUrl = SettingsManager.obtain(AccountSettings::class.java)
                .getAccountConfig()?.userAgreementUrl
            openPage(
                getWebViewPage(),
                agreementUrl,
                resources.getString(R.string.personal_center_user_agreement),
                pageName = "WebViewPage"
            )
            clearRedDot(ITEM_USER_AGREEMENT)
            LoginEventReporter.reportTreatyClick("1")
        })
    }

    // Forwards results so AvatarPicker can finish an image pick started from the avatar dialog.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AvatarPicker.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AvatarPicker.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun openPage(
        fragment: Fragment,
        url: String? = null,
        title: String? = null,
        enterFrom: String? = null,
        pageName: String? = null
    ) {
        // Does nothing once the view is gone, so taps that arrive after the view is destroyed do
        // not navigate.
        if (view != null) {
            // Null arguments are stored as null entries, so the target page receives the keys even
            // when the values are absent.
            val bundle = Bundle().apply {
                putString("url", url)
                putString("page_title", title)
                putString("page_enter_from", enterFrom)
            }
            fragment.arguments = bundle
            curNavController.navigate(fragment, pageName)
        }
    }

    // Clears the notice of an entry and marks its red dot as read (32: privacy policy, 16: user agreement)
    private fun clearRedDot(position: Int) {
        // Positions other than the two policy rows map to null, so their notice is cleared but no
        // red dot is reported as read.
        var redDot: Int? = null
        when (position) {
            ITEM_USER_AGREEMENT -> redDot = IReddotService.TYPE_USER_POLICY
            ITEM_PRIVACY_POLICY -> redDot = IReddotService.TYPE_PRIVACY_POLICY
        }
        items[position].showNotice = false
        adapter.notifyDataSetChanged()
        redDot?.let {
            ServiceManager.get().getService(IReddotService::class.java).onReddotRead(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mEnterTime = System.currentTimeMillis()
        // Scoped to the activity, so other fragments in the same activity get the same view model;
        // activity!! throws if the page is not attached.
        mViewModel = ViewModelProviders.of(activity!!).get(PersonalInfoViewModel::class.java)
    }

    private fun getWebViewPage(): Fragment {
        // Each web entry sets its own arguments on the fragment returned here before navigating.
        return ServiceManager.get().getService(IDrawerService::class.java).webViewPage
    }

    override fun getPageName() = "usercenter"
}
