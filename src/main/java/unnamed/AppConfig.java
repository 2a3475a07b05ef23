/*
 * Holds app settings as one static map of strings that starts with defaults. Server metadata then
 * overwrites the map key by key.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app config: defaults, replaced by the server's config (the stored metadata). Every value is
 * kept as a String.
 */
public class AppConfig {
    public static HashMap configValues = new HashMap();

    static {
        configValues.put("hl", "true");
    }

    /**
     * Copies each metadata key in with getString. Keys the metadata lacks keep their current
     * value, and each later call overrides earlier ones.
     */
    public static void applyMetadata(JSONObject metadata) throws JSONException {
        Iterator<String> keys = metadata.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            configValues.put(key, metadata.getString(key));
        }
    }
}
