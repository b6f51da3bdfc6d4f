/*
 * Application that installs MultiDex as soon as its base context is attached. On devices below
 * Lollipop it hands out the current thread's context class loader instead of its own.
 */
package com.bytedance.ugame.plugin;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

public class PluginApplication extends Application {

  private static final String TAG = "PluginApplication";

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    Log.i(TAG, "start to install Multidex");
    // Runs right after super.attachBaseContext so secondary dex files can be loaded before other
    // application code runs.
    MultiDex.install(this);
  }

  /**
   * 在Lollipop之前, 返回线程上下文类加载器, 而不是Application的类加载器.
   * @return 用于加载类的类加载器
   */
    @Override public ClassLoader getClassLoader() {

      if(isBeforeLollipop()) {
        return Thread.currentThread().getContextClassLoader();
      }
      return super.getClassLoader();
    }

    public static boolean isBeforeLollipop() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
