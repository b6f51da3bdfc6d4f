// Stand-in for the maker's settings library: makes the default/provider objects a $$Impl asks for.
package com.ralrino;

public interface InstanceCreator {
    <T> T create(Class<T> type);
}
