// Stand-in for the maker's settings library: the storage key of a settings interface.
package com.ralrino;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface SettingsKey {
    String value();
}
