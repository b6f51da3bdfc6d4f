/*
 * Holds a status code, a list of offline channels and a list of disabled versions.
 */
package g.channel.union;

import java.util.ArrayList;

public class AgreementBundle {
    public int status;
    public ArrayList<OfflineChannelBean> channels = new ArrayList<OfflineChannelBean>();
    public ArrayList<String> disabledVersions = new ArrayList<>();
}
