package g.channel.union;

import java.math.BigDecimal;

/**
 * 基于 BigDecimal 的精确运算工具
 */
public class ArithUtils {

    //默认除法运算精度
    private static final int DEFAULT_DIV_SCALE = 10;

    /**
     * 提供精确的加法运算
     *
     * @param double1 被加数
     * @param double2 加数
     * @return 两个参数的和
     */
    public static double add2(double double1, double double2) {
        // Double.toString gives the shortest decimal that reads back as the same double, so 0.1
        // enters as exactly 0.1. add2(0.1, 0.2) returns 0.3, where plain double addition gives
        // 0.30000000000000004.
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(double1));
        // NaN and infinities turn into strings BigDecimal rejects, so they throw
        // NumberFormatException.
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(double2));
        // The exact sum is rounded to the nearest double on return, so digits beyond double
        // precision are lost.
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    /**
     * 提供精确的加法运算
     *
     * @param str1 被加数
     * @param str2 加数
     * @return 两个参数的和
     */
    public static String addStrings(String str1, String str2) {
        // A null string throws NullPointerException; empty or non-numeric text throws
        // NumberFormatException.
        BigDecimal bigDecimal1 = new BigDecimal(str1);
        BigDecimal bigDecimal2 = new BigDecimal(str2);
        // The sum keeps the larger input scale: "1.50" + "2" gives "3.50".
        return bigDecimal1.add(bigDecimal2).toString();
    }

    /**
     * 提供精确的减法运算
     *
     * @param double1 被减数
     * @param double2 减数
     * @return 两个参数的差
     */
    public static double subtract2(double double1, double double2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(double1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(double2));
        return bigDecimal1.subtract(bigDecimal2).doubleValue();
    }

    /**
     * 提供精确的减法运算
     *
     * @param str1 被减数
     * @param str2 减数
     * @return 两个参数的差
     */
    public static String subtractStrings(String str1, String str2) {
        BigDecimal bigDecimal1 = new BigDecimal(str1);
        BigDecimal bigDecimal2 = new BigDecimal(str2);
        return bigDecimal1.subtract(bigDecimal2).toString();
    }

    /**
     * 提供精确的乘法运算
     *
     * @param double1 被乘数
     * @param double2 乘数
     * @return 两个参数的积
     */
    public static double multiply2(double double1, double double2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(double1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(double2));
        return bigDecimal1.multiply(bigDecimal2).doubleValue();
    }

    /**
     * 提供精确的乘法运算
     *
     * @param str1 被乘数
     * @param str2 乘数
     * @return 两个参数的积
     */
    public static String multiplyStrings(String str1, String str2) {
        BigDecimal bigDecimal1 = new BigDecimal(str1);
        BigDecimal bigDecimal2 = new BigDecimal(str2);
        // The product's scale is the sum of the input scales: "1.5" * "2.0" gives "3.00".
        return bigDecimal1.multiply(bigDecimal2).toString();
    }

    /**
     * 提供(相对)精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字按四舍六入五成双舍入
     *
     * @param double1 被除数
     * @param double2 除数
     * @return 两个参数的商
     */
    public static double divide2(double double1, double double2) {
        // With scale 10, divide2(1, 3) returns 0.3333333333.
        return divideScaled(double1, double2, DEFAULT_DIV_SCALE);
    }

    /**
     * 提供(相对)精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按四舍六入五成双舍入
     *
     * @param double1 被除数
     * @param double2 除数
     * @param scale 表示需要精确到小数点以后几位
     * @return 两个参数的商
     */
    public static double divideScaled(double double1, double double2, int scale) {
        return divideWithRounding(double1, double2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供(相对)精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入
     *
     * @param double1 被除数
     * @param double2 除数
     * @param scale 表示需要精确到小数点以后几位
     * @param roundingMode 指定的舍入模式
     *                     {@link BigDecimal#ROUND_CEILING} 向正无穷大舍入
     *                     {@link BigDecimal#ROUND_DOWN} 向零舍入
     *                     {@link BigDecimal#ROUND_FLOOR} 向负无穷大舍入
     *                     {@link BigDecimal#ROUND_HALF_DOWN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向下舍入
     *                     {@link BigDecimal#ROUND_HALF_EVEN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向相邻的偶数舍入
     *                     {@link BigDecimal#ROUND_HALF_UP} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向上舍入
     *                     {@link BigDecimal#ROUND_UNNECESSARY} 用于断言请求的操作具有精确的结果，因此不需要舍入
     *                     {@link BigDecimal#ROUND_UP} 远离零方向舍入
     * @return 两个参数的商
     */
    public static double divideWithRounding(double double1, double double2, int scale, int roundingMode) {
        // A negative scale is rejected here. A zero divisor throws ArithmeticException from
        // divide, and so does ROUND_UNNECESSARY when the quotient is inexact.
        if (scale < 0) throw new IllegalArgumentException("The scale must be a positive integer or zero");
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(double1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(double2));
        // A roundingMode outside the BigDecimal ROUND_ constants throws IllegalArgumentException.
        return bigDecimal1.divide(bigDecimal2, scale, roundingMode).doubleValue();
    }

    /**
     * 提供(相对)精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字按四舍六入五成双舍入
     *
     * @param str1 被除数
     * @param str2 除数
     * @return 两个参数的商
     */
    public static String divideStrings(String str1, String str2) {
        return divideStringsScaled(str1, str2, DEFAULT_DIV_SCALE);
    }

    /**
     * 提供(相对)精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指定精度，
     * 以后的数字按四舍六入五成双舍入
     *
     * @param str1 被除数
     * @param str2 除数
     * @param scale 表示需要精确到小数点以后几位
     * @return 两个参数的商
     */
    public static String divideStringsScaled(String str1, String str2, int scale) {
        return divideStringsWithRounding(str1, str2, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供(相对)精确的除法运算。
     * 当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字按roundingMode舍入
     *
     * @param str1 被除数
     * @param str2 除数
     * @param scale 表示需要精确到小数点以后几位
     * @param roundingMode 指定的舍入模式
     *                     {@link BigDecimal#ROUND_CEILING} 向正无穷大舍入
     *                     {@link BigDecimal#ROUND_DOWN} 向零舍入
     *                     {@link BigDecimal#ROUND_FLOOR} 向负无穷大舍入
     *                     {@link BigDecimal#ROUND_HALF_DOWN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向下舍入
     *                     {@link BigDecimal#ROUND_HALF_EVEN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向相邻的偶数舍入
     *                     {@link BigDecimal#ROUND_HALF_UP} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向上舍入
     *                     {@link BigDecimal#ROUND_UNNECESSARY} 用于断言请求的操作具有精确的结果，因此不需要舍入
     *                     {@link BigDecimal#ROUND_UP} 远离零方向舍入
     * @return 两个参数的商
     */
    public static String divideStringsWithRounding(String str1, String str2, int scale, int roundingMode) {
        if (scale < 0) throw new IllegalArgumentException("The scale must be a positive integer or zero");
        BigDecimal bigDecimal1 = new BigDecimal(str1);
        BigDecimal bigDecimal2 = new BigDecimal(str2);
        // The quotient always carries exactly scale decimals, so "1" / "4" at scale 10 gives
        // "0.2500000000".
        return bigDecimal1.divide(bigDecimal2, scale, roundingMode).toString();
    }

    /**
     * 提供指定值的精度控制，保留指定位数的小数，舍入规则默认使用四舍六入五成双
     * @param num 进行精度控制值
     * @param scale 指定保留的小数位数
     * @return 精度控制后的值
     */
    public static double setScale2(double num, int scale) {
        // Ties go to the even neighbour: setScale2(2.5, 0) gives 2.0 and setScale2(3.5, 0) gives
        // 4.0.
        return setScaleWithRounding(num, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供指定值的精度控制，保留指定位数的小数
     * @param num 进行精度控制值
     * @param scale 指定保留的小数位数
     * @param roundingMode 指定的舍入模式
     *                     {@link BigDecimal#ROUND_CEILING} 向正无穷大舍入
     *                     {@link BigDecimal#ROUND_DOWN} 向零舍入
     *                     {@link BigDecimal#ROUND_FLOOR} 向负无穷大舍入
     *                     {@link BigDecimal#ROUND_HALF_DOWN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向下舍入
     *                     {@link BigDecimal#ROUND_HALF_EVEN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向相邻的偶数舍入
     *                     {@link BigDecimal#ROUND_HALF_UP} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向上舍入
     *                     {@link BigDecimal#ROUND_UNNECESSARY} 用于断言请求的操作具有精确的结果，因此不需要舍入
     *                     {@link BigDecimal#ROUND_UP} 远离零方向舍入
     * @return 精度控制后的值
     */
    public static double setScaleWithRounding(double num, int scale, int roundingMode) {
        if (scale < 0) throw new IllegalArgumentException("The scale must be a positive integer or zero");
        // Going through Double.toString makes 2.675 exactly 2.675, so ROUND_HALF_UP at scale 2
        // gives 2.68. new BigDecimal(2.675) would see 2.67499… and give 2.67.
        BigDecimal bigDecimal = new BigDecimal(Double.toString(num));
        return bigDecimal.setScale(scale, roundingMode).doubleValue();
    }

    /**
     * 提供指定值的精度控制，保留指定位数的小数，舍入规则默认使用四舍六入五成双
     * @param str 进行精度控制值（对数字类型的字符串）
     * @param scale 指定保留的小数位数
     * @return 精度控制后的值
     */
    public static String setScaleString(String str, int scale) {
        return setScaleStringWithRounding(str, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * 提供指定值的精度控制，保留指定位数的小数
     * @param str 进行精度控制值（对数字类型的字符串）
     * @param scale 指定保留的小数位数
     * @param roundingMode 指定的舍入模式
     *                     {@link BigDecimal#ROUND_CEILING} 向正无穷大舍入
     *                     {@link BigDecimal#ROUND_DOWN} 向零舍入
     *                     {@link BigDecimal#ROUND_FLOOR} 向负无穷大舍入
     *                     {@link BigDecimal#ROUND_HALF_DOWN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向下舍入
     *                     {@link BigDecimal#ROUND_HALF_EVEN} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向相邻的偶数舍入
     *                     {@link BigDecimal#ROUND_HALF_UP} 向最接近数字舍入 ，如果与两个相邻数字的距离相等，则向上舍入
     *                     {@link BigDecimal#ROUND_UNNECESSARY} 用于断言请求的操作具有精确的结果，因此不需要舍入
     *                     {@link BigDecimal#ROUND_UP} 远离零方向舍入
     * @return 精度控制后的值
     */
    public static String setScaleStringWithRounding(String str, int scale, int roundingMode) {
        if (scale < 0) throw new IllegalArgumentException("The scale must be a positive integer or zero");
        BigDecimal bigDecimal = new BigDecimal(str);
        // Raising the scale pads with zeros and needs no rounding: setScaleString("1.5", 3) gives
        // "1.500".
        return bigDecimal.setScale(scale, roundingMode).toString();
    }

}
