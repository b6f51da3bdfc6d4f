package g.channel.union

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Decimal rounding for shown amounts, half up.
 */
object MathExtend {

    /** "12.345" with scale 2 gives "12.35"; scale 0 gives no decimal point. */
    fun round(value: String, scale: Int): String =
        BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString()

    fun setScale2(value: Double, scale: Int): Double =
        BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toDouble()
}
