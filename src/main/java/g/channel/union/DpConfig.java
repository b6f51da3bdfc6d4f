/*
 * Gson model holding one flag read from the dp_enabled JSON key.
 */
package g.channel.union;

import com.google.gson.annotations.SerializedName;

public class DpConfig {

    @SerializedName("dp_enabled")
    public boolean dpEnabled;
}
