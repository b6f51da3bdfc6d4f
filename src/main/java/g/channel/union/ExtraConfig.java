/*
 * Serializable on/off flag with a message, plus an extra parameter object that starts non-null.
 */
package g.channel.union;

import java.io.Serializable;

public class ExtraConfig implements Serializable {

    public boolean enabled;
    public String message;
    public ExtraParam extraParam = new ExtraParam();
}
