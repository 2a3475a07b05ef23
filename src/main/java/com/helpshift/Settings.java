/*
 * Holds static copies of the install values, which request reads on every call. load copies them
 * from the store and sets initialized, so a new SupportManager reloads them only until the first
 * load has happened.
 */
package com.helpshift;

/**
 * What install gave: the app id, domain, API key and SDK type. They are kept in the store and
 * loaded again whenever initialized is false.
 */
public class Settings {
    public static Boolean initialized = false;
    static String appId = "";
    static String domain = "";
    static String apiKey = "";
    static String sdkType = "";

    static void load(IssueStore store) {
        appId = store.get("appId");
        domain = store.get("domain");
        apiKey = store.get("apiKey");
        sdkType = store.get("sdkType");
        initialized = true;
    }
}
