/*
 * Turns a drawable resource name into its id through ResourceHelper at run time, then loads that
 * Drawable with no theme.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads an image that DrawableRegistry names.
 */
public class ImageLoader {
    public static Drawable load(Context context, String name) {
        return context.getResources().getDrawable(ResourceHelper.getIdentifier(context, "drawable", name), null);
    }
}
