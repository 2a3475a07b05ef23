/*
 * Maps the image names the support code uses to drawable resource names, which ImageLoader
 * resolves.
 */
package unnamed;

import java.util.HashMap;

/**
 * The support code's images, by name: each names a drawable resource.
 */
public class DrawableRegistry {
    public static HashMap drawables = new HashMap();

    static {
        drawables.put("newHSLogo", "hs_logo");
    }
}
