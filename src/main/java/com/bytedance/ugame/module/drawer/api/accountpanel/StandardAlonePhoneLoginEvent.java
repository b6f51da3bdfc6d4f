/*
 * Event carrying one hint string; the bridge module fills it with the error message.
 */
package com.bytedance.ugame.module.drawer.api.accountpanel;

public class StandardAlonePhoneLoginEvent {

    public String hint;

    public StandardAlonePhoneLoginEvent(String hint) {
        this.hint = hint;
    }
}
