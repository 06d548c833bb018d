package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ContextCompat (not served): the two calls the app makes,
 * handed on to the framework.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int getColor(Context context, int id) {
        // Needs API 23, unlike ContextCompat, which falls back on older platforms.
        return context.getColor(id);
    }
}
