/*
 * Callbacks raised when the drawer is shown and when it is hidden.
 */
package com.bytedance.ugame.module.drawer.api;

public interface OnDrawerActionListener {
    void onDrawerShow();

    void onDrawerHide();
}
