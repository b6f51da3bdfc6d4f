/*
 * Converts between the LoginChannel enum, the integer login types 1 to 4, way-name strings and
 * icon drawables. toLoginType and toLoginPlatform are inverses on those four codes. Outside them,
 * each method falls back in its own way: a null platform, the name "unknown", the visitor icon, or
 * type 1.
 */
package g.channel.union;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class LoginTypeHelper {

    //游客为1，其余授权登录为2
    public static int toAuthGroup(LoginChannel platform) {
        // Switching on a null platform throws NullPointerException. Visitor and any unlisted
        // constant both give 1.
        switch (platform){
            case Mobile:
            case Toutiao:
            case Aweme:
                return 2;
            case Visitor:
            default:
                return 1;
        }
    }

    public static int toLoginType(LoginChannel platform) {
        switch (platform){
            case Visitor:
                return 1;
            case Mobile:
                return 2;
            case Toutiao:
                return 3;
            case Aweme:
                return 4;
            default:
                // Any unlisted constant counts as type 1, the same code as Visitor.
                return 1;
        }
    }

    public static Drawable getLoginIcon(Context context,int loginType){
        // A null context returns null, not the default icon.
        if (context==null)
            return null;
        switch (loginType){
            case 1:
                return context.getResources().getDrawable(R.drawable.icon_visitor);
            case 2:
                return context.getResources().getDrawable(R.drawable.icon_mobile);
            case 3:
                return context.getResources().getDrawable(R.drawable.icon_tt);
            case 4:
                return context.getResources().getDrawable(R.drawable.icon_dy);
        }
        // Types outside 1 to 4, such as 0 or 9, get the visitor icon.
        return context.getResources().getDrawable(R.drawable.icon_visitor);
    }

    public static Drawable getVisitorIcon(Context context){
        if (context==null)
            return null;
        return context.getResources().getDrawable(R.drawable.icon_visitor);
    }

    public static LoginChannel toLoginPlatform(int type){
        switch (type){
            case 1:
                return LoginChannel.Visitor;
            case 2:
                return LoginChannel.Mobile;
            case 3:
                return LoginChannel.Toutiao;
            case 4:
                return LoginChannel.Aweme;
            default:
                // A null result is what LoginEventReporter tests for before falling back to
                // "guest".
                return null;
        }
    }

    public static String toLoginWayName(int type){
        switch (type){
            case 1:
                return "visitor";
            case 2:
                return "phone";
            case 3:
                return "toutiao";
            case 4:
                return "douyin";
            default:
                return "unknown";
        }
    }
}
