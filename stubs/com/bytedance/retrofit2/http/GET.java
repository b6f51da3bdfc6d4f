// Stand-in for the maker's retrofit library: HTTP GET with a relative path.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented @Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME)
public @interface GET {
    String value() default "";
}
