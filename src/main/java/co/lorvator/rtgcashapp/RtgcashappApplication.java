/*
 * Sets up the Titanium application: after the base setup runs, it registers an AssetCryptImpl with
 * KrollAssetHelper and then hands this application to AndroidModule.onAppCreate.
 */
package co.lorvator.rtgcashapp;

import com.helpshift.android.AndroidModule;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

/**
 * The app class: registers the asset reader and lets the support module set itself up.
 */
public class RtgcashappApplication extends TiApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
        AndroidModule.onAppCreate(this);
    }
}
