package com.bytedance.ugame.framework.spi;

public final class R {
    private R() { }
}
