// Stand-in for the maker's settings library: names the default parsing (JSON through Gson, done in the $$Impl).
package com.ralrino;

public final class DefaultParser {
    private DefaultParser() {
    }
}
