package g.channel.union;

import java.util.ArrayList;

public class AgreementBundle {
    public int count;
    public ArrayList<AgreementItem> agreements = new ArrayList<AgreementItem>();
    public ArrayList<String> agreementTypes = new ArrayList<>();
}
