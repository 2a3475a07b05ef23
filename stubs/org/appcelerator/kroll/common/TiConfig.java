// Stand-in for the app framework's build flags.
package org.appcelerator.kroll.common;

public class TiConfig {
    public static final boolean LOGD = false;
}
