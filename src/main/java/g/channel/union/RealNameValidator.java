/*
 * Checks real-name input locally. Both values must be non-empty, the name may contain only
 * characters from U+4E00 to U+9FA5 or the middle dot, and the ID must match the pattern in
 * isValidIdNumber.
 */
package g.channel.union;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RealNameValidator {

    public static boolean isValidIdentity(String name, String identityNumber) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(identityNumber)) {
            return false;
        }
        if (!isChineseName(name)) {
            return false;
        }
        if (!isValidIdNumber(identityNumber)) {
            return false;
        }
        return true;
    }

    private static boolean isChineseName(String name) {
        String regex = "[\u4e00-\u9fa5\u00b7]";
        Pattern p = Pattern.compile(regex);

        char[] cs = name.toCharArray();
        // Each character is matched on its own, so a single character outside the set fails the
        // whole name; for example, a name ending in a digit is rejected.
        for (int i = 0; i < cs.length; i++) {
            Matcher m = p.matcher(String.valueOf(cs[i]));
            if (!m.matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 校验身份证号：最多 18 位字母或数字
     */
    private static boolean isValidIdNumber(String idThirdNumber) {
        String idRegex = "^[A-Za-z0-9]{0,18}$";
        Pattern pattern = Pattern.compile(idRegex);
        Matcher matcher = pattern.matcher(idThirdNumber);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }
}
