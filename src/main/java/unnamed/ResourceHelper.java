/*
 * Finds resource ids by type and name inside the app's own package, and reads string resources
 * through that same lookup.
 */
package unnamed;

import android.content.Context;

/**
 * Finds the app's resources by name, so that the support code needs no R class.
 */
public class ResourceHelper {
    public static int getIdentifier(Context context, String type, String name) {
        // Android's getIdentifier returns 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }
}
