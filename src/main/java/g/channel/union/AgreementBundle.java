package g.channel.union;

import java.util.ArrayList;

public class AgreementBundle {
    public int count;
    public ArrayList<OfflineChannelBean> agreements = new ArrayList<OfflineChannelBean>();
    public ArrayList<String> agreementTypes = new ArrayList<>();
}
