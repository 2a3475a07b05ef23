// Stand-in for the app framework's logger: passes on to android.util.Log.
package org.appcelerator.kroll.common;

public class Log {
    public static int e(String tag, String msg, Throwable t) {
        return android.util.Log.e(tag, msg, t);
    }
}
