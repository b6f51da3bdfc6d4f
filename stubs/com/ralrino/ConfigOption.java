// Stand-in for the maker's settings library: describes one settings value.
package com.ralrino;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface ConfigOption {
    String key();

    String group() default "";

    String type() default "";

    String defaultText() default "";
}
