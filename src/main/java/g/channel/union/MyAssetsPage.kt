/*
 * Shows a drawer sub-page with a gift entry and a coupon entry, each able to show an expiry notice
 * and a dot. onCreate fetches the view model, so onInitView can then observe its counts map. In
 * that map, key 1 drives the gift notice and key 2 drives the coupon notice. Tapping an entry
 * opens its page, hides that entry's notice and sets its visited flag. Both flags live in the
 * companion object, so every instance shares them for the life of the process. Once both are set,
 * the welfare tab is marked seen and a RedDotEvent is posted on EventBus.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage
import com.bytedance.ugame.module.drawer.view_model.MyAssetsViewModel
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import org.greenrobot.eventbus.EventBus

class MyAssetsPage : SubDrawerPage() {

    private lateinit var mViewModel: MyAssetsViewModel
    private var enterTime = 0L

    override fun parseArgs(arguments: Bundle?) {
    }

    override fun getInflateRes(): Int = R.layout.union_drawer_layout_my_asstes

    override fun getPageName(): String? = "welfare"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the view model to the host activity lets other pages in that activity share one
        // instance and its counts. With no activity attached, it falls back to this page's own
        // scope.
        mViewModel = if (activity != null) ViewModelProviders.of(activity!!).get(MyAssetsViewModel::class.java) else ViewModelProviders.of(this).get(MyAssetsViewModel::class.java)
        enterTime = System.currentTimeMillis()
    }

    override fun onInitView(rootView: View) {
        view!!.findViewById<LinearLayout>(R.id.ll_my_gift)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val args = Bundle().apply {
                    this.putString("page_enter_from", "welfare")
                }
                curNavController.navigate(MyGiftPage().apply {
                    this.setArguments(args)
                }, "MyGiftPage")

                // The flag is set before the check, so whichever entry is tapped second is the one
                // that clears the red dot.
                giftVisited = true

                // Once both gift and coupon pages have been seen, the red dot is cleared
                if (couponsVisited) {
                    DrawerHomePage.isWelfareTabSeen = true
                    EventBus.getDefault().post(RedDotEvent(false, 2))
                }

                // The notice is hidden here directly because, once giftVisited is true, the
                // observer skips the gift branch and would never hide it.
                view!!.findViewById<TextView>(R.id.tv_outdated_gift)!!.visibility = View.GONE
                view!!.findViewById<View>(R.id.view_dot)!!.visibility = View.GONE
            }
        })
        // Observing with this page as owner ties updates to the page's lifecycle, so nothing is
        // delivered after it is destroyed.
        mViewModel.countsLiveData.observe(this, object : Observer<HashMap<Int, Int>?> {
            override fun onChanged(t: HashMap<Int, Int>?) {
                // A null or empty map changes nothing, leaving flags and views as they were.
                if (t != null && t.size > 0) {
                    if (!giftVisited) {
                        // A missing key leaves everything untouched. A count of 0 or less marks
                        // the entry visited without a tap but posts no event. Example: {1=0, 2=3}
                        // marks gifts visited and shows the coupon notice with 3.
                        t[1]?.let {
                            if (it > 0) {
                                // The count fills the string resource's placeholder, so 3 expiring
                                // gifts puts 3 into the notice text.
                                view!!.findViewById<TextView>(R.id.tv_outdated_gift)!!.text = getString(R.string.union_drawer_my_gift_expire_notice, it)
                                view!!.findViewById<TextView>(R.id.tv_outdated_gift)!!.visibility = View.VISIBLE
                                view!!.findViewById<View>(R.id.view_dot)!!.visibility = View.VISIBLE
                            } else {
                                giftVisited = true
                            }
                        }
                    }
                    if (!couponsVisited) {
                        t[2]?.let {
                            if (it > 0) {
                                view!!.findViewById<TextView>(R.id.tv_outdated_coupons)!!.text = getString(R.string.union_drawer_my_coupon_expire_notice, it)
                                view!!.findViewById<TextView>(R.id.tv_outdated_coupons)!!.visibility = View.VISIBLE
                                view!!.findViewById<View>(R.id.view_dot1)!!.visibility = View.VISIBLE
                            } else {
                                couponsVisited = true
                            }
                        }
                    }
                }
            }
        })

        view!!.findViewById<LinearLayout>(R.id.ll_my_coupons)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val args = Bundle().apply {
                    this.putString("page_enter_from", "welfare")
                }
                curNavController.navigate(MyCouponsPage().apply {
                    this.setArguments(args)
                }, "MyCouponsPage")

                // This mirrors the gift click: the flag is set first so the check below can finish
                // the pair.
                couponsVisited = true

                if (giftVisited) {
                    DrawerHomePage.isWelfareTabSeen = true
                    EventBus.getDefault().post(RedDotEvent(false, 2))
                }

                view!!.findViewById<TextView>(R.id.tv_outdated_coupons)!!.visibility = View.GONE
                view!!.findViewById<View>(R.id.view_dot1)!!.visibility = View.GONE
            }
        })

        // This runs after the coupon listener is attached, and hiding only changes visibility, so
        // the listener stays set but cannot be reached.
        hideCouponsIfUnavailable()
    }

    private fun hideCouponsIfUnavailable() {
        val featureGate = FeatureGate()
        // The coupon entry and its divider are hidden if the app is whitelisted, or if
        // SdkCoreData.isMSdk() holds and "coupons" is not enabled. Otherwise they keep their
        // layout visibility.
        if (featureGate.isAppWhitelisted()
            || (SdkCoreData.isMSdk() && !featureGate.isFunctionEnabled("coupons"))
        ) {
            view!!.findViewById<LinearLayout>(R.id.ll_my_coupons)!!.visibility = View.GONE
            view!!.findViewById<View>(R.id.line)!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Nothing here resets these flags to false, so a visited entry's notice stays hidden on
         * every later visit to this page.
         */
        private var giftVisited = false
        private var couponsVisited = false
    }
}
