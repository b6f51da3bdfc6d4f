/*
 * Reads the signing certificates of an installed package through PackageManager and turns each
 * into an MD5 hex string. validateSign checks a given string against those digests, and
 * packageSignature joins a digest list with commas.
 */
package g.channel.union;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SignatureUtils {

    /**
     * 校验签名
     *
     * @param context   context
     * @param pkgName   包名
     * @param signature 要校验的签名
     * @return 是否校验通过
     */
    public static boolean validateSign(Context context, String pkgName, String signature) {
        // Empty package name or signature, or a null context, fails validation without querying
        // the package manager.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(signature) || context == null) {
            return false;
        }
        List<String> signs = getMd5Signs(context, pkgName);
        // A missing package, a null signature array or an empty list all fall through to false.
        if (signs != null && signs.size() > 0) {
            for (String s : signs) {
                // Case is ignored, so an uppercase hex string matches the lowercase digests from
                // Md5Utils.
                if (signature.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取包的签名
     *
     * @param context   上下文
     * @param pkgName   包名
     * @return 包的签名信息
     */
    public static List<String> getMd5Signs(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed gives null rather than an empty list.
            return null;
        }
        List<String> signStrings = new ArrayList<>();
        Signature[] signs = packageInfo.signatures;
        if (signs != null) {
            for (Signature s : signs) {
                // An entry can be null if hashing fails, and such an entry never matches in
                // validateSign.
                signStrings.add(Md5Utils.hexDigest(s.toByteArray()));
            }
            return signStrings;
        }
        // Null here means the package reported no signature array.
        return null;
    }

    /**
     * 将集合拼接起来
     */
    public static String packageSignature(List<String> sign) {
        // Null or empty input gives null, not an empty string.
        if (sign == null || sign.isEmpty()) {
            return null;
        }
        StringBuilder sbSign = new StringBuilder();
        for (int i = 0; i < sign.size(); i ++ ) {
            // The separator goes before every item except the first, so ["ab", "cd"] becomes
            // "ab,cd".
            if (i != 0) {
                sbSign.append(",");
            }
            sbSign.append(sign.get(i));
        }
        return sbSign.toString();
    }

}
