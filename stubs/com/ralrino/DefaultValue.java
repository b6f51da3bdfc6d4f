// Stand-in for the maker's settings library: the class that supplies a settings value's default.
package com.ralrino;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface DefaultValue {
    Class<?> value();
}
