// Stand-in for the app framework's Application base class.
package org.appcelerator.titanium;

import android.app.Application;

/**
 * Empty in this stub, while the framework's own TiApplication sets up the app's runtime when the
 * app starts.
 */
public class TiApplication extends Application {
}
