/*
 * Drives the module from start to finish under Robolectric against a local server replacement
 * built from faqs.json, printing each result instead of asserting it. One host activity starts
 * every screen: open() builds the activity for the next intent the host started, and settle()
 * pumps the main looper so background replies arrive. The calls run in a fixed order: install and
 * user data, then the section, question and report screens, then notification counts, the support
 * screen and a conversation, and finally clearing user data.
 */
package co.lorvator.rtgcashapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.android.AndroidModule;

import java.nio.file.Paths;
import java.util.HashMap;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import supportserver.SupportServer;

/**
 * The script runtime's part, run by the README's start command: it reads an asset, requires the
 * support module on a running activity, calls it and prints what each call gave and showed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The activity the module is attached to. open() reads the intents it started, so it is set
     * before any show call.
     */
    private Activity host;

    @Test
    public void run() throws Exception {
        SupportServer server = new SupportServer(Paths.get("src/test/resources/faqs.json"), "key-1", "app-1");
        System.out.println("server replacement at " + server.url());
        String script = KrollAssetHelper.readAsset("app.js");
        System.out.println("readAsset(\"app.js\"): " + script.length() + " characters; readAsset(\"App.js\"): "
                + KrollAssetHelper.readAsset("App.js"));

        host = Robolectric.buildActivity(Activity.class).setup().get();
        AndroidModule module = new AndroidModule(new TiContext(host));
        module.addEventListener((name, data) -> System.out.println("event " + name + ": " + data));
        // Points the module at the replacement server, using the same app id and key the server
        // was built with.
        module.install("app-1", server.url(), "key-1");
        module.setUsername("Ann");
        module.setUserIdentifier("u-1");
        module.leaveBreadCrumb("opened map");
        module.registerDeviceToken("tok-1");
        // Lets install and token registration finish before any screen is opened.
        settle();

        module.showFaqSection("s2");
        TextView header = open().findViewById(R.id.hs_sectionHeader);
        System.out.println("showFaqSection(\"s2\") opened the section screen: " + header.getText());
        module.showFAQ("q3");
        TextView title = open().findViewById(R.id.hs_questionText);
        System.out.println("showFAQ(\"q3\") opened the question screen: " + title.getText());

        module.reportIssue();
        Activity form = open();
        ((EditText) form.findViewById(R.id.hs_issueDetail)).setText("The map froze");
        form.findViewById(R.id.hs_submitIssueBtn).performClick();
        settle();
        System.out.println("reportIssue() filed on the server: " + server.issues());
        // The first filed issue has id 1 on the server. Adding an agent reply to it gives the
        // count that the async fetch then picks up.
        server.reply("1", "Which map?");
        module.getNotificationCountAsync();
        settle();
        // After the async fetch, getNotificationCount reads the updated count without going to the
        // server.
        System.out.println("getNotificationCount(): " + module.getNotificationCount());

        HashMap<String, Object> config = new HashMap<>();
        config.put("showConvOnReportIssue", true);
        module.showSupportWithConfig(config);
        Activity support = open();
        // Lets the support screen finish loading before its rows are read.
        settle();
        System.out.println("showSupportWithConfig() opened the support screen; isForeground(): " + module.isForeground());
        ListAdapter rows = ((ListView) support.findViewById(R.id.hs_mainList)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println("  row: " + ((TextView) rows.getView(i, null, null)).getText());
        }

        // Opens the conversation for issue 1 directly, as a push notification would.
        module.showSupportOnPush("1");
        ListAdapter messages = ((ListView) open().findViewById(R.id.hs_messagesList)).getAdapter();
        settle();
        for (int i = 0; i < messages.getCount(); i++) System.out.println("  message: " + messages.getItem(i));
        module.clearUserData();
        // clearUserData resets the local unread count, so this prints 0.
        System.out.println("after clearUserData(), getNotificationCount(): " + module.getNotificationCount());
        System.out.println("events on the server: " + server.events());
        server.stop();
    }

    /** Builds the screen that the scripts' activity started last, as Android would show it. */
    private Activity open() throws Exception {
        // Takes one recorded start from the host, so each started screen is opened once. With none
        // recorded, the intent is null and the next line fails.
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Loads the class the intent names, so whichever screen was started is the one built.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets the background calls finish and their answers reach the screens. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms give background threads about a second in total. The main looper
        // is idled after each sleep so their posted callbacks run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
