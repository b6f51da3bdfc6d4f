/*
 * A page for editing the user's nickname. The text field's contents set the finish button's color
 * and clickability and show or hide the clear icon. Tapping finish hands the text to the view
 * model. The page watches the view model's nickname result and error message: any result pops the
 * page off the back stack, and each error is shown as a toast. The view model is fetched in
 * onCreate, which must run before onInitView registers these observers. Pausing hides the soft
 * keyboard.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.account.personal.viewmodel.PersonalInfoViewModel
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.showToast

class NicknameEditPage : ActionBarPage(), TextWatcher, View.OnClickListener, View.OnFocusChangeListener {


    private lateinit var viewModel: PersonalInfoViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this page, so the instance survives configuration changes while the page
        // lives.
        this.viewModel = ViewModelProviders.of(this).get(PersonalInfoViewModel::class.java)
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        this.view!!.findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.tv_finish)!!.setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.setOnClickListener(this)
        this.view!!.findViewById<EditText>(R.id.et_nickname)!!.addTextChangedListener(this)
        this.view!!.findViewById<EditText>(R.id.et_nickname)!!.setOnFocusChangeListener(this)
        // This must come after setOnClickListener above, because setting a click listener makes
        // the view clickable again; finish stays off until onTextChanged sees at least one
        // character.
        this.view!!.findViewById<TextView>(R.id.tv_finish)!!.isClickable = false

        // Any emitted value, whatever its content, closes the page.
        viewModel.nicknameResult.observe(this, Observer {
            fragmentManager?.popBackStack()
        })

        // The page stays open after an error, so the user can edit and tap finish again.
        viewModel.errorMessage.observe(this, Observer {
            context.showToast(it)
        })
    }

    override fun getInflateRes(): Int {
        return R.layout.fragment_nickname_update
    }

    override fun getActionBarTitle(): String? {
        return null
    }

    override fun onClick(v: View) {
        // Each branch compares the clicked view by identity against a fresh lookup; a view
        // matching no branch is ignored.
        when (v) {
            view!!.findViewById<ImageView>(R.id.iv_back) -> {
                fragmentManager?.popBackStack()
            }
            // The raw text goes out as typed; no trimming or length check happens here.
            view!!.findViewById<TextView>(R.id.tv_finish) -> {
                //保存状态
                viewModel.updateNickname(view!!.findViewById<EditText>(R.id.et_nickname)!!.text.toString())
            }
            view!!.findViewById<ImageView>(R.id.iv_delete_input) -> {
                view!!.findViewById<EditText>(R.id.et_nickname)!!.text.clear()
            }
        }
    }

    override fun getPageName(): String? {
        return null
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // A null sequence counts as empty. Example: deleting the last character gives length 0, so
        // finish takes the c1 color, becomes unclickable and the clear icon is hidden.
        if ((s?.length ?: 0) > 0) {
            view!!.findViewById<TextView>(R.id.tv_finish)!!.setTextColor(SdkCoreData.appContext.resources.getColor(R.color.gsdk_account_color_coral))
            view!!.findViewById<TextView>(R.id.tv_finish)!!.isClickable = true
            if (view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility != View.VISIBLE) {
                view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility = View.VISIBLE
            }
        } else {
            view!!.findViewById<TextView>(R.id.tv_finish)!!.setTextColor(SdkCoreData.appContext.resources.getColor(R.color.gsdk_account_color_c1))
            view!!.findViewById<TextView>(R.id.tv_finish)!!.isClickable = false
            // INVISIBLE rather than GONE keeps the icon's space, so the field's layout does not
            // shift.
            if (view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility != View.INVISIBLE) {
                view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility = View.INVISIBLE
            }
        }


    }

    override fun afterTextChanged(s: Editable?) {

    }

    /**
     * If the context or the input service is missing, the safe-call chain skips hiding the
     * keyboard.
     */
    override fun onPause() {
        super.onPause()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    /**
     * Only the nickname field registers this listener. The clear icon shows only while the field
     * is focused and not empty; losing focus hides it even when text remains.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus && view!!.findViewById<EditText>(R.id.et_nickname)!!.text.toString().isNotEmpty()) {
            view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility = View.VISIBLE
        } else {
            view!!.findViewById<ImageView>(R.id.iv_delete_input)!!.visibility = View.INVISIBLE
        }
    }
}
