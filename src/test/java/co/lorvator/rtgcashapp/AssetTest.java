/*
 * Checks that bundled script assets are read by their exact name. The registered files return text
 * of the expected character lengths, while a name with different case or an unknown name returns
 * null.
 */
package co.lorvator.rtgcashapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetTest {
    @Test
    public void readsAssetsThatTheAppRegistered() {
        assertEquals(7568, KrollAssetHelper.readAsset("app.js").length());
        assertEquals(5504, KrollAssetHelper.readAsset("alloy.js").length());
        assertNull(KrollAssetHelper.readAsset("App.js"));
        assertNull(KrollAssetHelper.readAsset("nope.js"));
    }
}
