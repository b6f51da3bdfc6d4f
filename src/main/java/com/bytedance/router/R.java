package com.bytedance.router;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x300a0027;

        private string() {
        }
    }
}
