/*
 * Exercises the module's script-facing calls against the server replacement. It covers user data
 * attached to filed issues, unread counts before and after user data is cleared, failure of the
 * async count with a wrong key or an unserved address, and the foreground flag while the support
 * screen is resumed. Each test starts from the installed module and host activity that
 * SupportTestBase sets up.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The module as the scripts call it. */
public class ModuleTest extends SupportTestBase {
    @Test
    public void filedIssueCarriesUserData() throws Exception {
        module.setUsername("Ann");
        module.setUseremail("ann@example.org");
        module.setUserIdentifier("u-1");
        module.leaveBreadCrumb("opened map");
        module.leaveBreadCrumb("booked");
        module.registerDeviceToken("tok-1");
        // Waits until the server holds the token, so the issue filed next can carry it.
        waitFor(() -> server.deviceTokens().contains("tok-1"));
        report("The map froze");
        JSONObject issue = server.issues().get(0);
        assertEquals("Ann", issue.getString("name"));
        assertEquals("ann@example.org", issue.getString("email"));
        assertEquals("u-1", issue.getString("identifier"));
        // Breadcrumbs arrive as a JSON array in the order they were left.
        assertEquals("[\"opened map\",\"booked\"]", issue.getJSONArray("breadcrumbs").toString());
        assertEquals("tok-1", issue.getString("deviceToken"));
        assertEquals("titanium", issue.getString("sdkType"));

        module.clearBreadCrumbs();
        report("The map froze again");
        // After clearBreadCrumbs, the next issue carries an empty breadcrumbs array.
        assertEquals(0, server.issues().get(1).getJSONArray("breadcrumbs").length());
    }

    @Test
    public void countsUnreadRepliesUntilUserDataIsCleared() throws Exception {
        List<Object> counts = new ArrayList<>();
        // Each event is recorded as name=count, so one unread reply shows up as
        // notificationCountAsyncReceived=1.
        module.addEventListener((name, data) -> counts.add(name + "=" + ((Map) data).get("count")));
        module.setUserIdentifier("u-1");
        report("The map froze");
        server.reply("1", "Which map?");
        module.getNotificationCountAsync();
        waitFor(() -> counts.size() == 1);
        assertEquals("notificationCountAsyncReceived=1", counts.get(0));
        assertEquals(1, (int) module.getNotificationCount());

        module.clearUserData();
        // clearUserData resets the cached count straight away, and the next async fetch also
        // reports 0.
        assertEquals(0, (int) module.getNotificationCount());
        module.getNotificationCountAsync();
        waitFor(() -> counts.size() == 2);
        assertEquals("notificationCountAsyncReceived=0", counts.get(1));
    }

    @Test
    public void asyncCountFailsOnWrongKeyOrUnreachableDomain() throws Exception {
        // Both cases must reach the failure handler: the real server given a wrong key, and a
        // loopback port the test does not serve.
        for (String domain : new String[] {server.url(), "http://127.0.0.1:1"}) {
            module.install("app-1", domain, "wrong-key");
            List<String> results = new ArrayList<>();
            // Calls the library class directly with two handlers, so the first recorded name shows
            // which handler was messaged.
            new Helpshift(host).getNotificationCount(recorder(results, "success"), recorder(results, "failure"));
            waitFor(() -> !results.isEmpty());
            assertEquals("failure", results.get(0));
        }
    }

    /**
     * The handler records its name when any message reaches it on the main looper, which waitFor
     * idles.
     */
    private static Handler recorder(List<String> results, String name) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(name);
            }
        };
    }

    @Test
    public void foregroundWhileSupportScreenIsResumedAndScreenEventIsLogged() throws Exception {
        module.showSupport();
        ActivityController<HelpshiftActivity> screen =
                Robolectric.buildActivity(HelpshiftActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        assertTrue(module.isForeground());
        // Waits for the screen-open entry containing "t":"t" in the server's event log.
        waitFor(() -> server.events().contains("\"t\":\"t\""));
        // Pausing the screen alone clears the foreground flag.
        screen.pause();
        assertFalse(module.isForeground());
    }
}
