// Stand-in for the maker's settings library: supplies a settings value's default object.
package com.ralrino;

public interface ObjectFactory<T> {
    T create();
}
