/*
 * Finds the screen areas covered by a display notch and returns them as a list of Rect. From API
 * 28, getCutoutRects reads the platform DisplayCutout from an Activity's decor view. Below that,
 * it picks a manufacturer from Build.MANUFACTURER and asks that vendor whether a notch exists and
 * how large it is. addCutoutRect then turns the size into a rectangle for the current rotation.
 * Vendor queries use reflection on hidden classes, system properties or resources, and most fall
 * back to false, zero or an empty result on failure.
 */
package g.channel.union

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager

import timber.log.Timber

fun getCutoutRects(context: Context, windowManager: WindowManager): List<Rect> {
    val screenSize = getScreenSize(context, windowManager)
    val list: MutableList<Rect> = ArrayList()
    val rotation = getRotation(windowManager)
    // From API 28 the context must be an Activity because it is cast to one, and the result skips
    // both the rotation handling and the vendor checks below; with no insets or no cutout an empty
    // list is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val window: android.view.Window = (context as Activity).window
        val decorView: View = window.decorView
        val rootWindowInsets = decorView.rootWindowInsets
        if (rootWindowInsets != null) {
            val displayCutout = rootWindowInsets.displayCutout
            if (displayCutout != null) {
                val rects = displayCutout.boundingRects
                if (rects != null) {
                    return rects
                }
            }
        }
        return ArrayList<Rect>()
    }
    // At most one vendor branch runs; other manufacturers, and vendors that report no notch, give
    // an empty list.
    if (isManufacturer("huawei")) {
        if (hasHuaweiNotch(context)) {
            addCutoutRect(rotation, screenSize, getHuaweiNotchSize(context), list)
        }
    } else if (isManufacturer("xiaomi")) {
        if (hasXiaomiNotch()) {
            addCutoutRect(rotation, screenSize, getXiaomiNotchSize(context), list)
        }
    } else if (isManufacturer("oppo")) {
        if (hasOppoNotch(context)) {
            val ns = getOppoNotchSize()
            Timber.tag("sizetest").d(ns.toString())
            addCutoutRect(rotation, screenSize, ns, list)
        }
    }
    return list
}

// For rotations 1 and 3 the notch lies on the left or right edge, centred vertically
private fun addCutoutRect(type: Int, screenSize: Point, sizes: IntArray, list: MutableList<Rect>) {
    // sizes[0] is the notch length along the edge and sizes[1] its depth. For example, height 2340
    // with sizes [200, 80] at rotation 1 gives Rect(0, 1070, 80, 1270). Rotations 0 and 2 add
    // nothing.
    if (1  == type) {
        list.add(Rect(0, screenSize.y / 2 - sizes[0] / 2, sizes[1], screenSize.y / 2 + sizes[0] / 2))
    } else if (3 == type) {
        // Rotation 3 mirrors the same box onto the right edge, with x running from width minus
        // depth to width.
        list.add(Rect(screenSize.x - sizes[1], screenSize.y / 2 - sizes[0] / 2, screenSize.x, screenSize.y / 2 + sizes[0] / 2))
    }
}

fun getScreenSize(context: Context, windowManager: WindowManager) : Point {
    val screenSize = Point()
    if (context is Activity) {
        val window = context.window
        val decorView = window.decorView
        // A decor view that is not yet laid out reports zero size, so the display size is used
        // instead; if defaultDisplay is null the point stays (0, 0).
        if (decorView.width == 0 || decorView.height == 0) {
            windowManager.defaultDisplay?.getSize(screenSize)
        } else {
            screenSize.x = decorView.width
            screenSize.y = decorView.height
        }
    } else {
        windowManager.defaultDisplay?.getSize(screenSize)
    }
    return screenSize
}

fun getRotation(windowManager: WindowManager) : Int {
    return windowManager.defaultDisplay.rotation
}

fun hasHuaweiNotch(context: Context): Boolean {
    var ret = false
    try {
        val cl = context.classLoader
        val HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
        // The static method is invoked with the class as receiver; any exception, such as the
        // class not existing on the device, leaves the result false.
        ret = get.invoke(HwNotchSizeUtil) as Boolean
    } catch (e: Exception) { }
    return ret
}

fun getHuaweiNotchSize(context: Context): IntArray {
    try {
        val cl = context.classLoader
        val HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        val get = HwNotchSizeUtil.getMethod("getNotchSize")
        // addCutoutRect reads this array as [0] length and [1] depth; any Throwable gives an empty
        // array.
        return get.invoke(HwNotchSizeUtil) as IntArray
    } catch (e: Throwable) { }
    return intArrayOf()
}

fun hasXiaomiNotch() : Boolean {
    // getSystemPropertyInt yields 0 when the property is missing or unreadable, so only a value of
    // exactly 1 counts as a notch.
    return getSystemPropertyInt("ro.miui.notch") == 1
}

fun getXiaomiNotchSize(context: Context): IntArray {
    val sizes = intArrayOf(0, 0)
    // A resource id of 0 means the dimension is absent and leaves that entry 0; height goes into
    // [1] and width into [0] to match addCutoutRect.
    var resourceId = context.resources.getIdentifier("notch_height", "dimen", "android")
    if (resourceId > 0) {
        sizes[1] = context.resources.getDimensionPixelSize(resourceId)
    }
    resourceId = context.resources.getIdentifier("notch_width", "dimen", "android")
    if (resourceId > 0) {
        sizes[0] = context.resources.getDimensionPixelSize(resourceId)
    }
    return sizes
}

fun hasOppoNotch(context: Context) : Boolean {
    val packageManager = context.packageManager
    return packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
}

fun getOppoNotchSize() : IntArray {
    // The property holds two corner points separated by ':', each written as "x,y"
    val vals = getSystemProperty("ro.oppo.screen.heteromorphism").split(":")
    val left = vals[0].split(",")
    val right = vals[1].split(",")
    // Size is right minus left on each axis, so "100,0:400,80" gives [300, 80]; both points must
    // be present and numeric for the parses to succeed.
    return intArrayOf(right[0].toInt() - left[0].toInt(), right[1].toInt() - left[1].toInt())
}

fun getSystemPropertyInt(key: String): Int {
    var ret = 0
    try {
        val cls = Class.forName("android.os.SystemProperties")
        val get = cls.getMethod("getInt", String::class.java, Int::class.java)
        // Reflective call to the hidden SystemProperties.getInt with default 0; any exception is
        // printed and 0 is returned.
        ret = get.invoke(cls, key, 0) as Int
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}

fun getSystemProperty(key: String): String {
    var ret:String = ""
    try {
        val cls = Class.forName("android.os.SystemProperties")
        val get = cls.getMethod("get", String::class.java, String::class.java)
        // Same reflective lookup for strings, returning the default passed here when the key is
        // unset or the call fails.
        ret = get.invoke(cls, key, "") as String
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ret
}

fun isManufacturer(name: String): Boolean {
    // Case-insensitive comparison against Build.MANUFACTURER.
    return name.equals(Build.MANUFACTURER, true)
}
