// Stand-in for the maker's settings library: the class that parses a settings value.
package com.ralrino;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface Parser {
    Class<?> value();
}
