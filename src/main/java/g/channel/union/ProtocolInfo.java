/*
 * Serializable pair of a protocol title and its URL, so it can travel in a Bundle.
 */
package g.channel.union;

import java.io.Serializable;

public class ProtocolInfo implements Serializable {
    public String protocolTitle;
    public String protocolUrl;
}
