/*
 * Bottom-sheet dialog that lists coupons passed in through its arguments, split into a usable
 * section and an unusable section, and reports the chosen row. newInstance packs the coupon list
 * and an initial position into the arguments bundle. createView rebuilds the sections from that
 * bundle and shows an empty-state stub when none survive; otherwise it binds a CouponAdapter whose
 * selection follows row taps. The initial selection is applied after the view is attached, and the
 * confirm button hands the adapter's selected position to listener before dismissing.
 */
package g.channel.union

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.bytedance.ralrino.module.paycore.CashierCouponsItem

class CouponDialog : DialogFragment() {
    /**
     * Stays null in the empty state, so every later read goes through a safe call.
     */
    private var adapter: CouponAdapter? = null
    /**
     * Must be set by the caller before confirm is pressed; while it is null the choice is dropped.
     */
    var listener: OnCouponSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialog)
    }

    override fun onStart() {
        super.onStart()
        // Full width with height wrapped to the content; nulling the drawable removes the window's
        // default background.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before the dialog's content is set, which is why it is in onCreateView and not
        // in onStart.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        window?.let {
            val attributes = it.attributes
            // Anchors the window to the bottom of the screen at full width.
            attributes.gravity = Gravity.BOTTOM
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = attributes
        }
        return createView(inflater, container)
    }

    private fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val rootView =
            inflater.inflate(R.layout.union_sdk_pay_core_fragment_coupons, container, false)
        // buildCouponGroups runs again below for the adapter, so the list is read from the
        // arguments twice.
        if (buildCouponGroups().isEmpty()) {
            showEmptyState(rootView)
        } else {
            val lv = rootView.findViewById<ListView>(R.id.list_view)!!
            adapter = CouponAdapter(context, buildCouponGroups())
            lv.adapter = adapter
            lv.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    adapter?.selectPosition(position)
                }
            scrollToSelected(rootView)
        }
        rootView.findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }

        rootView.isClickable = true
        rootView.findViewById<TextView>(R.id.bt_positive)!!.setOnClickListener {
            // Falls back to -1 when no adapter exists, although the button is hidden in that
            // state.
            listener?.onCouponSelected(adapter?.selectedPosition ?: -1)
            dismissAllowingStateLoss()
        }
        return rootView
    }

    private fun scrollToSelected(rootView: View) {
        val selectedPosition = arguments?.getInt(SELECTED_POSITION)
        selectedPosition?.let {
            // Posted so the selection lands after the view is attached. getInt yields 0 when the
            // key is missing but arguments exist, and nothing runs when arguments are null.
            rootView.post { adapter?.selectPosition(selectedPosition) }
        }
    }

    private fun buildCouponGroups(): List<CouponSection> {
        val groups: MutableList<CouponSection> = ArrayList()
        val list =
            arguments?.getParcelableArrayList<CashierCouponsItem>("coupons") ?: return groups
        val availableGroup =
            CouponSection(getString(R.string.union_sdk_pay_core_coupons_available))
        val unavailableGroup =
            CouponSection(getString(R.string.union_sdk_pay_core_coupons_unavailable))
        for (coupon in list) {
            // Only usable == 1 counts as available; every other value goes to the unavailable
            // section.
            if (coupon.usable == 1) {
                availableGroup.addCoupon(coupon)
            } else {
                unavailableGroup.addCoupon(coupon)
            }
        }
        // A section is kept only when its itemCount exceeds 1. An itemCount of exactly 1 drops the
        // section.
        if (availableGroup.itemCount > 1) {
            groups.add(availableGroup)
        }
        if (unavailableGroup.itemCount > 1) {
            groups.add(unavailableGroup)
        }
        return groups
    }

    private fun showEmptyState(rootView: View) {
        rootView.findViewById<ListView>(R.id.list_view)!!.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.bt_positive)!!.visibility = View.GONE
        // Reveals the blank placeholder while hiding the list and the confirm button; the close
        // icon stays active.
        rootView.findViewById<ViewStub>(R.id.stub_blank)!!.visibility = View.VISIBLE
    }

    interface OnCouponSelectedListener {
        fun onCouponSelected(position: Int)
    }

    companion object {
        const val SELECTED_POSITION = "selectedPosition"
        fun newInstance(
            coupons: ArrayList<CashierCouponsItem>?,
            selectedPosition: Int
        ): CouponDialog {
            val fragment = CouponDialog()
            // With null coupons no arguments are set at all, so selectedPosition is lost too and
            // the dialog opens empty.
            coupons?.apply {
                val args = Bundle()
                args.putInt(SELECTED_POSITION, selectedPosition)
                args.putParcelableArrayList("coupons", this)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
