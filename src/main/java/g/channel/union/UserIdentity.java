/*
 * Holds a user's identity details and document type. IdType maps between two-digit codes,
 * localized resource names and enum constants, and both of its from-lookups fall back to MAINLAND
 * when nothing matches.
 */
package g.channel.union;

import android.content.Context;

import java.io.Serializable;

public class UserIdentity implements Serializable {

    /**
     * Each constant's label is its two-digit code, so fromCode(t.label) returns t for all four
     * constants.
     */
    public static enum IdType {
        MAINLAND("00"),
        HK_MACAU("05"),
        TAIWAN("06"),
        PASSPORT("07");

        public final String label;

        private IdType(String label) {
            this.label = label;
        }

        /**
         * Compares name against each resource string in turn. name must be non-null because equals
         * is called on it, and any unmatched text yields MAINLAND.
         */
        public static IdType fromLocalizedName(Context context, String name) {
            if (name.equals(context.getString(R.string.tt_cj_pay_add_new_bank_card_id_mainland))) {
                return MAINLAND;
            } else if (name.equals(context.getString(R.string.tt_cj_pay_add_new_bank_card_id_hk_macau))) {
                return HK_MACAU;
            } else if (name.equals(context.getString(R.string.tt_cj_pay_add_new_bank_card_id_taiwan))) {
                return TAIWAN;
            } else if (name.equals(context.getString(R.string.tt_cj_pay_add_new_bank_card_id_passport))) {
                return PASSPORT;
            }
            return MAINLAND;
        }

        /**
         * A null idType throws at the switch. No current constant reaches the default branch,
         * which repeats MAINLAND's text.
         */
        public static String getLocalizedName(Context context, IdType idType) {
            switch (idType) {
                case MAINLAND :
                    return context.getString(R.string.tt_cj_pay_add_new_bank_card_id_mainland);
                case HK_MACAU :
                    return context.getString(R.string.tt_cj_pay_add_new_bank_card_id_hk_macau);
                case TAIWAN :
                    return context.getString(R.string.tt_cj_pay_add_new_bank_card_id_taiwan);
                case PASSPORT :
                    return context.getString(R.string.tt_cj_pay_add_new_bank_card_id_passport);
                default:
                    return context.getString(R.string.tt_cj_pay_add_new_bank_card_id_mainland);
            }
        }

        /**
         * Switching on a null String throws. "00" and any unknown code both take the default, so
         * fromCode("99") returns MAINLAND while fromCode("07") returns PASSPORT.
         */
        public static IdType fromCode(String code) {
            switch (code) {
                case "05": return HK_MACAU;
                case "06": return TAIWAN;
                case "07": return PASSPORT;
                default: return MAINLAND;
            }
        }
    }

    /**
     * Fields start as empty strings and MAINLAND, so a new instance has no null fields.
     */
    public String name = "";
    public String idNo = "";
    public String mobile = "";
    public String email = "";
    public String uid = "";
    public String birthday = "";
    public IdType idType = IdType.MAINLAND;

}
