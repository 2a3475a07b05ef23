/*
 * Exposes Helpshift SDK calls to a Titanium app as a Kroll module, and each public method forwards
 * to one Helpshift instance built from the context's activity in the constructor. The install
 * methods tag their config with "sdkType" set to "titanium" before passing it on. The show and
 * report methods open screens on the module context's activity. getNotificationCountAsync turns a
 * Handler callback into a "notificationCountAsyncReceived" event for the app.
 */
package com.helpshift.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.Helpshift;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;

public class AndroidModule extends KrollModule {
    private static final String LCAT = "HSModule";
    private static final boolean DBG = TiConfig.LOGD;
    private Helpshift helpshift;
    private TiContext moduleContext;


    public AndroidModule(TiContext tiContext) {

        super(tiContext);
        moduleContext = tiContext;
        helpshift = new Helpshift(tiContext.getActivity());

    }

    public static void onAppCreate(TiApplication app) {

    }

    /**
     * Arguments arrive as appID, domainName, apiKey and are passed to the SDK as apiKey,
     * domainName, appID.
     */
    public void install(String appID, String domainName, String apiKey) {

        HashMap<String, Object> defaultConfig = new HashMap<String, Object>();
        defaultConfig.put("sdkType", "titanium");
        helpshift.install(tiContext.getActivity(), apiKey, domainName, appID, defaultConfig);
    }

    public void installWithConfig(String appID, String domainName, String apiKey, HashMap configMap) {
        // Writes "sdkType" into the caller's own map, replacing any value it already held.
        configMap.put("sdkType", "titanium");
        helpshift.install(tiContext.getActivity(), apiKey, domainName, appID, configMap);

    }

    public void showSupport() {

        helpshift.showSupport(moduleContext.getActivity());

    }

    /**
     * Puts issueId in an otherwise empty intent under "issue_id", the extra that showSupportOnPush
     * is given to read.
     */
    public void showSupportOnPush(String issueId) {
        Intent intent = new Intent();
        intent.putExtra("issue_id", issueId);
        helpshift.showSupportOnPush(intent);
    }

    public void showSupportWithConfig(HashMap configMap) {

        helpshift.showSupport(moduleContext.getActivity(), configMap);
    }

    public void reportIssue() {

        helpshift.showReportIssue(moduleContext.getActivity());
    }

    public void reportIssueWithConfig(HashMap configMap) {

        helpshift.showReportIssue(moduleContext.getActivity(), configMap);
    }

    public void showFaqSection(String id) {

        helpshift.showSection(moduleContext.getActivity(), id);
    }

    public void showFAQ(String questionId) {

        helpshift.showQuestion(moduleContext.getActivity(), questionId);

    }

    public void showInbox() {

        helpshift.showInbox(moduleContext.getActivity());
    }

    public void showFAQs() {

        helpshift.showFaqs(moduleContext.getActivity());
    }

    public void showFAQsWithConfig(HashMap configMap) {

        helpshift.showFaqs(moduleContext.getActivity(), configMap);

    }

    public void setUsername(String username) {
        helpshift.setUsername(username);

    }

    public void setUseremail(String email) {
        helpshift.setEmail(email);

    }

    /**
     * The identifier is passed to the SDK as the device identifier.
     */
    public void setUserIdentifier(String identifier) {

        helpshift.setDeviceIdentifier(identifier);
    }

    public void registerDeviceToken(String deviceToken) {

        helpshift.setDeviceToken(deviceToken);

    }

    public void leaveBreadCrumb(String breadcrumb) {

        helpshift.leaveBreadCrumb(breadcrumb);
    }

    public void clearBreadCrumbs() {

        helpshift.clearBreadCrumbs();
    }

    public void clearUserData() {

        helpshift.clearUserData();
    }

    public boolean isForeground() {
        return helpshift.isForeground();
    }

    public Integer getNotificationCount() {
        return helpshift.getNotificationCount();

    }

    public void getNotificationCountAsync() {
        // The first handler reads a Bundle from msg.obj and fires an event whose map holds the
        // count, e.g. a "value" of 4 gives {"count": 4}. Bundle.getInt returns 0 when "value" is
        // absent.
        helpshift.getNotificationCount(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle b = (Bundle) msg.obj;
                Integer count = b.getInt("value");
                HashMap<String, Integer> dictionary = new HashMap<String, Integer>();
                dictionary.put("count", count);
                fireEvent("notificationCountAsyncReceived", dictionary);
            }
        }, new Handler() {
        });
    }

}
