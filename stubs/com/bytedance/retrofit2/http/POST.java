// Stand-in for the maker's retrofit library: HTTP POST with a relative path.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented @Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME)
public @interface POST {
    String value() default "";
}
