/*
 * Tints a drawable with one color through the support library's compat wrapper.
 */
package com.quaveria.processguru.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class UIUtil {

    public static Drawable iconTint(Drawable icon, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(wrappedDrawable, color);
        // SRC_IN keeps the icon's shape and replaces its colors; callers must use the returned
        // wrapper rather than the argument.
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_IN);

        return wrappedDrawable;
    }
}
