// Stand-in for the maker's retrofit library: a named Field parameter.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented @Target(ElementType.PARAMETER) @Retention(RetentionPolicy.RUNTIME)
public @interface Field {
    String value();
    boolean encode() default true;
}
