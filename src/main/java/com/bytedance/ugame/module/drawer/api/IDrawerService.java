/*
 * Service contract for showing and hiding the drawer. Overloads add a behavior string, an
 * orientation and a drawer type. It also offers a show/hide listener, a web view page fragment and
 * account navigation setup on a given fragment.
 */
package com.bytedance.ugame.module.drawer.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bytedance.ugame.framework.module.spi.IService;

public interface IDrawerService extends IService {

    void showDrawer(Context context);

    void showDrawer(Context context, String behavior);

    void showDrawer(Context context, String behavior, Orientation orientation, String drawerType);

    void hideDrawer(Context context);

    void setOnDrawerActionListener(OnDrawerActionListener listener);

    Fragment getWebViewPage();

    void setAccountNavGraph(Fragment f, Bundle b);

    enum Orientation {
        Landscape(0), Portrait(1);

        public final int mIndex;

        Orientation(int index) {
            mIndex = index;
        }

        /**
         * Maps 1 to Portrait and any other value to Landscape; for example 0, 2 and -1 all give
         * Landscape.
         */
        public static Orientation parse(int i) {
            switch (i) {
                case 1: return Portrait;
                default: return Landscape;
            }
        }
    }
}
