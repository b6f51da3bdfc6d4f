// Stand-in for the maker's retrofit library: method marker FormUrlEncoded.
package com.bytedance.retrofit2.http;

import java.lang.annotation.*;

@Documented @Target(ElementType.METHOD) @Retention(RetentionPolicy.RUNTIME)
public @interface FormUrlEncoded {
}
