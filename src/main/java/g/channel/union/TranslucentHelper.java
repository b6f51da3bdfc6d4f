/*
 * Switches an activity between translucent and opaque by calling Activity's non-public
 * convertToTranslucent and convertFromTranslucent through reflection. makeTranslucent finds
 * Activity's nested listener type by name, builds a dynamic proxy for it, and passes that proxy to
 * convertToTranslucent, along with the activity options on Lollipop and later. Both public methods
 * return false instead of throwing when a method is missing or a call fails.
 */
package g.channel.union;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TranslucentHelper {

    public interface TranslucentListener {
        void onTranslucentConverted();
    }

    /**
     * Handles every call on the listener proxy: a true first argument triggers the listener, and
     * anything else, including a missing argument, is ignored; each call returns null.
     */
    static class TranslucentHandler implements InvocationHandler {

        private TranslucentListener listener;

        TranslucentHandler(TranslucentListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                boolean translucent = (Boolean) args[0];
                if (translucent && listener != null) {
                    listener.onTranslucentConverted();
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * @return true，成功设置透明；false，设置透明失败
     */
    public static boolean makeTranslucent(Activity activity) {
        // Only convertFromTranslucent is checked here; a missing convertToTranslucent or listener
        // type shows up as a caught failure below.
        if (!hasConvertFromTranslucent(activity)) {
            return false;
        }
        try {
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            // The last nested class whose simple name matches wins; if none matches, the class
            // stays null, proxy creation throws, and the method returns false.
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            // The listener is null, so the proxy's conversion notices do nothing.
            TranslucentHandler translucentHandler = new TranslucentHandler(null);
            Object translucentConversionListenerObj = Proxy.newProxyInstance(
                    Activity.class.getClassLoader(),
                    new Class<?>[]{translucentConversionListenerClazz},
                    translucentHandler);
            // Lollipop and later take the options from getActivityOptions as a second argument.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                Object options = getActivityOptions.invoke(activity);
                Method convertToTranslucent = Activity.class.getDeclaredMethod(
                        "convertToTranslucent",
                        translucentConversionListenerClazz, ActivityOptions.class);
                convertToTranslucent.setAccessible(true);
                convertToTranslucent.invoke(activity,
                        translucentConversionListenerObj, options);
            } else {
                Method convertToTranslucent = Activity.class.getDeclaredMethod(
                        "convertToTranslucent",
                        translucentConversionListenerClazz);
                convertToTranslucent.setAccessible(true);
                convertToTranslucent.invoke(activity, translucentConversionListenerObj);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean restoreOpaque(Activity activity) {
        // This fuller check also looks up the listener type and the convertToTranslucent signature
        // for the API level, and on Lollipop and later it invokes getActivityOptions.
        if (!supportsTranslucentConversion(activity)) {
            return false;
        }
        try {
            Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucent.setAccessible(true);
            convertFromTranslucent.invoke(activity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Presence check only: true when Activity declares convertFromTranslucent; nothing is invoked.
     */
    private static boolean hasConvertFromTranslucent(Activity activity) {
        try {
            Method convertFromTranslucent = Activity.class
                    .getDeclaredMethod("convertFromTranslucent");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Repeats the lookups of makeTranslucent without converting; true only if every lookup
     * succeeds, along with the getActivityOptions call on Lollipop and later.
     */
    private static boolean supportsTranslucentConversion(Activity activity) {
        try {
            Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
            Class<?>[] classes = Activity.class.getDeclaredClasses();

            Class<?> translucentConversionListenerClazz = null;
            for (Class clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                Object options = getActivityOptions.invoke(activity);
                Method convertToTranslucent = Activity.class.getDeclaredMethod(
                        "convertToTranslucent",
                        translucentConversionListenerClazz, ActivityOptions.class);
            } else {
                Method convertToTranslucent = Activity.class.getDeclaredMethod(
                        "convertToTranslucent",
                        translucentConversionListenerClazz);
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
