// Stand-in for the JS bridge library: the callback parameter through which a bridge method of a generated index answers the page.
package com.ralrino;

public interface BridgeCallback {
}
