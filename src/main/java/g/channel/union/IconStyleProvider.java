/*
 * Supplies a name, a color, and normal and selected icons for one styled item.
 */
package g.channel.union;

import android.graphics.drawable.Drawable;

public interface IconStyleProvider {
    String getName();
    int getColor();
    Drawable getIcon();
    Drawable getSelectedIcon();
}
