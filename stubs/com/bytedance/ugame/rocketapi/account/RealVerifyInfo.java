// Stand-in for the host's API: the answer of isVerifyV2.
package com.bytedance.ugame.rocketapi.account;

public class RealVerifyInfo {
    private boolean verify;

    public void setVerify(boolean verify) {
        this.verify = verify;
    }
}
