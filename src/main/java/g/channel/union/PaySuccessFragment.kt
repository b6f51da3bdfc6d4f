/*
 * Shows the pay-success layout and, over three seconds, swaps a countdown image from 3 to 2 to 1
 * before finishing the host activity. Tapping the view-order text finishes the activity at once.
 * The timer starts in onViewCreated and is cancelled in onDestroy.
 */
package g.channel.union

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class PaySuccessFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): PaySuccessFragment {
            return PaySuccessFragment()
        }
    }

    /**
     * Runs for 3000 ms in total, ticking about once per second.
     */
    private val countDownTimer = object : CountDownTimer(3000, 1000) {
        override fun onFinish() {
            activity?.finish()
        }

        override fun onTick(millisUntilFinished: Long) {
            // The image is chosen by the time left: above 2000 ms shows the "3" image, above 1000
            // ms the "2" image, otherwise the "1" image.
            if (millisUntilFinished > 2000) {
                view!!.findViewById<ImageView>(R.id.iv_count_down)?.setImageResource(R.drawable.union_sdk_pay_core_ic_pay_success_3)
            } else if (millisUntilFinished > 1000) {
                view!!.findViewById<ImageView>(R.id.iv_count_down)?.setImageResource(R.drawable.union_sdk_pay_core_ic_pay_success_2)
            } else if (millisUntilFinished <= 1000) {
                view!!.findViewById<ImageView>(R.id.iv_count_down)?.setImageResource(R.drawable.union_sdk_pay_core_ic_pay_success_1)
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.union_sdk_pay_core_fragment_pay_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TextView>(R.id.tv_view_order)!!.setOnClickListener {
            activity?.finish()
        }

        // The timer starts only after the layout exists, because onTick looks up views in it.
        countDownTimer.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from finishing the activity once this fragment is destroyed.
        countDownTimer.cancel()
    }
}
