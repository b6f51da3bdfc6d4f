/*
 * String keys under which drawer page arguments are passed: entry source, page type, title, title
 * image, page URI and orientation. Each key appears once, so sender and reader must use these
 * constants rather than literals.
 */
package com.bytedance.ugame.module.drawer.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrawerConstants {

    @NotNull
    public static final String PAGE_ENTER_FROM = "page_enter_from";

    @Nullable
    public static final String PAGE_TYPE = "page_type";

    @NotNull
    public static final String PAGE_TITLE = "page_title";

    public static final String PAGE_TITLE_IMG = "page_title_img";

    public static final String PAGE_URI = "page_uri";
    /**
     * page orientation
     */
    public static final String ORIENTATION = "orientation";

}
