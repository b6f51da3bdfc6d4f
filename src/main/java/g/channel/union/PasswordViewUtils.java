/*
 * Switches an EditText between plain and masked text, and sets the eye icon to match. The two
 * calls are independent, so a caller keeps them in step by passing the same flag to both.
 */
package g.channel.union;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Shows or masks the typed password, and the eye icon that tells which.
 */
public class PasswordViewUtils {
    public static void setPasswordVisible(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Keeps the cursor after the last character when the transformation changes.
        editText.setSelection(editText.getText().length());
    }

    public static void setPasswordIcon(boolean visible, ImageView imageView) {
        // true shows the "visible" drawable and false the "hidden" one.
        imageView.setImageResource(visible ? R.drawable.login_pwd_visible : R.drawable.login_pwd_hidden);
    }
}
