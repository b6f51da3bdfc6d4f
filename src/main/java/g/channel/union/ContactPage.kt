/*
 * Shows the customer service phone number and email on a drawer page, both read once from the
 * ICustomerService that ServiceManager returns when the page object is built. Tapping the phone
 * opens the dialer with a tel: URI. Tapping the email copies it to the clipboard and shows a
 * toast. Both values fall back to an empty string when the service or its field is null.
 */
package g.channel.union

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService
import com.ralrino.ToastUtils

class ContactPage: ActionBarPage() {
    private var phone: String? = null
    private var email: String? = null

    /**
     * This runs at construction, so each page instance keeps the values it read here. If no
     * ICustomerService is registered, the safe calls leave both fields null.
     */
    init {
        val customerService = ServiceManager.get().getService(
            ICustomerService::class.java
        )
        phone = customerService?.customerServicePhone
        email = customerService?.customerEmail
    }

    override fun getInflateRes() = R.layout.union_drawer_layout_contact

    override fun getActionBarTitle(): String? {
        return SdkCoreData.appContext.getString(R.string.union_drawer_contact_title)
    }

    override fun getPageName(): String? = null

    override fun onInitView(view: View) {
        view!!.findViewById<TextView>(R.id.tv_contact_phone)!!.apply {
            // getPhone is used for both the label and the dial URI, so the text shown and the
            // number dialed always match.
            this.text = getPhone()
        }
        view!!.findViewById<TextView>(R.id.tv_contact_phone)!!.setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL).apply {
                // With no phone, the URI is just "tel:" with no number after it.
                data = Uri.parse("tel:${getPhone()}")
            })
        }
        view!!.findViewById<TextView>(R.id.tv_contact_email)!!.apply {
            this.text = getEmail()
        }
        view!!.findViewById<TextView>(R.id.tv_contact_email)!!.setOnClickListener {
            (context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.apply {
                setPrimaryClip(ClipData.newPlainText("email", getEmail()))
            }
            // The toast is shown whether or not a ClipboardManager was obtained and the text
            // copied.
            ToastUtils.show(context, context?.getString(R.string.union_drawer_contact_email_copy_notice))
        }
    }

    private fun getPhone(): String = phone ?: ""

    private fun getEmail(): String = email ?: ""
}
