/*
 * Opens the coupon detail page when a coupon row is tapped. It passes the coupon's ids, its send
 * type and a used flag to the fragment as arguments.
 */
package g.channel.union

import android.os.Bundle
import android.view.View
import com.bytedance.ralrino.module.drawer.bean.CouponsItem

internal class CouponClickListener(private val item: CouponsItem, private val viewHolder: MyCouponsAdapter.CouponViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {

        val bundle = Bundle()
        bundle.putLong("batch_id", item.batchId)
        bundle.putLong("activity_id", item.activityId)
        bundle.putInt("send_type", item.sendType)
        // Status 1 or 2 both count as used, while the adapter treats only status 0 as available.
        bundle.putBoolean("is_used", item.status == 1 || item.status == 2)
        val coupondetailFragment = CouponDetailFragment()
        coupondetailFragment.arguments = bundle
        getPageManager(viewHolder.itemView)?.apply {
            navigate(coupondetailFragment, "CouponDetailPage")
        }
    }

}
