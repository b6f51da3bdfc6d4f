// Stand-in for the maker's retrofit library: a named Query parameter.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented @Target(ElementType.PARAMETER) @Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    String value();
    boolean encode() default true;
}
