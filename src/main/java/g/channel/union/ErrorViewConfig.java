package g.channel.union;

import android.graphics.drawable.Drawable;

/**
 * A host's look for the wallet's network error view: the refresh button's colour (getName) and
 * corner radius in dp (getColor), and the error icons for dark and light pages.
 */
public interface ErrorViewConfig {
    String getName();

    int getColor();

    Drawable getIcon();

    Drawable getSelectedIcon();
}
