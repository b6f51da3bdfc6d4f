/*
 * Shows a real-name verification page that works either as a read-only view or as an entry form.
 * The isVerified flag is read in onCreate and decides which branch onInitView takes. The verified
 * branch hides the edit controls and fills both fields, from the cached mName and identityId if
 * present, otherwise from PersonalApi. The unverified branch makes the fragment the text, focus
 * and click listener for both fields, and resizes the scroll view while the soft keyboard is up. A
 * successful submit sets isVerified and re-runs onInitView, so the same page switches to the
 * read-only view.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.bytedance.ugame.framework.module.callback.ICallback
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.account.personal.api.PersonalApi
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils
class RealNameFragment : ActionBarPage(), TextWatcher, View.OnClickListener,
    View.OnFocusChangeListener {
    /**
     * Set from GameSdkConfig in onCreate and flipped to true only by a successful submit.
     * onFocusChange and onTextChanged return early while it is true, so the disabled fields never
     * toggle icons or the button.
     */
    private var isVerified = false
    /**
     * Together with identityId, this is written in submitRealName before the request result is
     * known. showVerifiedState shows these values when both are non-blank, which skips the network
     * fetch after a successful submit.
     */
    private var mName: String? = null
    private var identityId: String? = null
    /**
     * Created at most once, in initUnverifiedForm, and released in onDestroy.
     */
    private var keyboardAdjuster: SoftKeyboardListener? = null

    override fun getInflateRes(): Int {
        return R.layout.fragment_real_name
    }


    override fun getActionBarTitle(): String? {
        return SdkCoreData.appContext.getString(R.string.real_name_info_title)
    }

    override fun getPageName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isVerified = GameSdkConfig.getsIsVerify()
        // Reports 1 when the config says the user is already verified and 0 otherwise.
        LoginEventReporter.reportNameVerifyClick("usercenter",
            if (GameSdkConfig.getsIsVerify()) 1 else 0);
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        // Can run a second time from the submit success callback, after isVerified has become
        // true.
        if (isVerified) {
            showVerifiedState()
        } else {
            initUnverifiedForm()
        }
    }

    private fun showVerifiedState() {
        ///把提交实名认证按钮隐藏
        view!!.findViewById<TextView>(R.id.tv_submit)!!.visibility = View.GONE
        //把删除icon隐藏
        view!!.findViewById<ImageView>(R.id.iv_delete_name)!!.visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.iv_delete_identity)!!.visibility = View.GONE
        //把edittext设置成不可编辑
        disableEditText(view!!.findViewById<EditText>(R.id.et_name)!!)
        disableEditText(view!!.findViewById<EditText>(R.id.et_identity)!!)
        //提前初始化过用户信息，直接显示
        if (!mName.isNullOrBlank() && !identityId.isNullOrBlank()) {
            // When the fragment is no longer added, nothing is written, but the method still
            // returns without fetching.
            if (isAdded) {
                view!!.findViewById<EditText>(R.id.et_name)!!
                    .setText(mName)
                view!!.findViewById<EditText>(R.id.et_identity)!!
                    .setText(identityId)
            }
            return
        }
        //否则获取用户信息
        PersonalApi.fetchRealNameInfo().observe(this, Observer { response ->
            val info = response?.body?.data
            if (response.isApiSuccess() && info != null && isAdded) {
                view!!.findViewById<EditText>(R.id.et_name)!!.setText(info.realName)
                view!!.findViewById<EditText>(R.id.et_identity)!!.setText(info.identityId)
            } else {
                if (response.isNetworkError()) {
                    ToastUtils.showToast(context, R.string.error_no_network)
                } else {
                    ToastUtils.showToast(context, R.string.error_unknown)
                }
            }
        })
    }

    private fun initUnverifiedForm() {
        // The null check keeps a single keyboard listener, and the activity check skips the
        // keyboard resizing when there is no host activity.
        if (activity != null && keyboardAdjuster == null) {
            keyboardAdjuster = SoftKeyboardListener(activity!!) { isShow, height ->
                if (isShow) {
                    //把滚动高度减少一个键盘高度
                    val layoutParam =
                        view!!.findViewById<ScrollView>(R.id.scroll_view)!!.layoutParams
                    // The scroll view is shrunk to its parent's height minus the keyboard height,
                    // so the fields stay reachable; for example, a parent of 1800 px and a
                    // keyboard of 700 px give 1100 px.
                    layoutParam.height =
                        (view!!.findViewById<ScrollView>(R.id.scroll_view)!!.parent as ViewGroup).height - height
                    view!!.findViewById<ScrollView>(R.id.scroll_view)!!
                        .layoutParams = layoutParam
                } else {
                    val layoutParam =
                        view!!.findViewById<ScrollView>(R.id.scroll_view)!!.layoutParams
                    // When the keyboard hides, the scroll view goes back to sizing to its content.
                    layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    view!!.findViewById<ScrollView>(R.id.scroll_view)!!
                        .layoutParams = layoutParam
                }
            }
        }
        bindEditText(view!!.findViewById<EditText>(R.id.et_name)!!)
        bindEditText(view!!.findViewById<EditText>(R.id.et_identity)!!)
        view!!.findViewById<ImageView>(R.id.iv_delete_name)!!.setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_delete_identity)!!.setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_submit)!!.setOnClickListener(this)
    }

    /**
     * Clears the hint so an empty read-only field shows nothing, and removes focusability so
     * tapping it cannot raise the keyboard.
     */
    private fun disableEditText(editText: EditText) {
        editText.hint = ""
        editText.isEnabled = false
        editText.isFocusable = false
        editText.isFocusableInTouchMode = false
    }

    /**
     * 监听edittext的改变和焦点的改变
     */
    private fun bindEditText(editText: EditText) {
        editText.addTextChangedListener(this)
        editText.onFocusChangeListener = this
    }

    /**
     * Hides any open soft keyboard using the decor view's window token; each step is null-safe, so
     * a detached fragment does nothing.
     */
    override fun onPause() {
        super.onPause()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
            activity?.window?.decorView?.windowToken, 0
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the keyboard listener created for the unverified form.
        keyboardAdjuster?.release()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (isVerified) return
        val editText = v as? EditText ?: return
        // Expects the clear icon to be the second child (index 1) of the field's parent; if the
        // layout differs, the method returns silently.
        val imageView = (v.parent as? ViewGroup)?.getChildAt(1) as? ImageView ?: return
        // The clear icon appears only for a focused, non-empty field. INVISIBLE rather than GONE
        // keeps its space so the field does not shift.
        if (hasFocus && editText.text.isNotEmpty()) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.INVISIBLE
        }
    }

    private fun submitRealName(name: String, indentity: String?) {
        mName = name
        identityId = indentity
        // Blocks repeated taps while the request is pending; both callbacks make it clickable
        // again.
        view!!.findViewById<TextView>(R.id.tv_submit)!!.isClickable = false;
        RealNameVerifier.verifyRealName(
            activity,
            "usercenter",
            name,
            indentity,
            object : ICallback<Any> {
                override fun onSuccess(result: Any?) {
                    // A null activity means the fragment has been detached, so the view is not
                    // touched.
                    if (activity == null) {
                        return
                    }
                    // Must be set before onInitView so the rebuild takes the verified branch and
                    // shows the values just cached above.
                    isVerified = true
                    view!!.findViewById<TextView>(R.id.tv_submit)!!.run {
                        this?.isClickable = true
                    }
                    view?.run {
                        onInitView(this)
                    }
                    ToastUtils.showToast(
                        activity,
                        getString(R.string.union_sdk_real_name_authentication_success)
                    )
                }

                // On failure only the button is restored; the cached name and identity stay set
                // but are shown only once isVerified is true.
                override fun onFailed(exception: Any?) {
                    if (activity == null) {
                        return
                    }
                    view!!.findViewById<TextView>(R.id.tv_submit)!!.run {
                        this?.isClickable = true
                    }
                }
            })
    }

    override fun onClick(v: View?) {
        // The clicked view is compared against each looked-up view in turn, and only the first
        // match acts.
        when (v) {
            view!!.findViewById<ImageView>(R.id.iv_delete_name)!! -> {
                view!!.findViewById<EditText>(R.id.et_name)!!.text.clear()
            }
            view!!.findViewById<ImageView>(R.id.iv_delete_identity)!! -> {
                view!!.findViewById<EditText>(R.id.et_identity)!!.text.clear()
            }
            view!!.findViewById<TextView>(R.id.tv_submit)!! -> {
                // Both values are trimmed, so surrounding spaces are not sent to the verifier.
                submitRealName(
                    view!!.findViewById<EditText>(R.id.et_name)!!.text.toString().trim(),
                    view!!.findViewById<EditText>(R.id.et_identity)!!.text.toString().trim()
                )
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Shared by both fields, so the button state is computed from both texts rather than from s
     * alone.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (isVerified) {
            return
        }
        //处理“提交认证”按钮和edittext右边的删除按钮
        //是否显示“提交认证”button
        if (view!!.findViewById<EditText>(R.id.et_name)!!.text.toString()
                .isNotBlank() && view!!.findViewById<EditText>(R.id.et_identity)!!.text.toString()
                .isNotBlank()
        ) {
            // The button is enabled with white text only when both fields are non-blank; otherwise
            // it is disabled and uses the 50% white color.
            view!!.findViewById<TextView>(R.id.tv_submit)!!.isEnabled = true
            view!!.findViewById<TextView>(R.id.tv_submit)!!
                .setTextColor(
                    SdkCoreData.appContext.resources.getColor(R.color.white)
                )
        } else {
            view!!.findViewById<TextView>(R.id.tv_submit)!!.isEnabled = false
            view!!.findViewById<TextView>(R.id.tv_submit)!!
                .setTextColor(
                    SdkCoreData.appContext.resources.getColor(R.color.gsdk_account_color_white_50)
                )
        }
        //是否显示删除button
        val deleteIv = view!!.findViewById<ImageView>(
            if (view!!.findViewById<EditText>(R.id.et_name)!!
                    .hasFocus()
            ) R.id.iv_delete_name else R.id.iv_delete_identity
        )!!
        // The icon is chosen by which field has focus: typing in the identity field while the name
        // field is unfocused updates iv_delete_identity from that field's text s.
        deleteIv.visibility = if (s?.isNotEmpty() == true) View.VISIBLE else View.INVISIBLE
    }

}
