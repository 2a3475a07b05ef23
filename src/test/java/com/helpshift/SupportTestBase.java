/*
 * Gives each test a fresh server replacement and a module installed on a Robolectric host
 * activity. Setup waits until the server's metadata has been stored before any test runs.
 * startServer writes a temporary copy of faqs.json with the chosen config value, waitFor polls a
 * condition while idling the main looper, opened builds the screen an activity last started, and
 * report files an issue through the real form.
 */
package com.helpshift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import co.lorvator.rtgcashapp.R;

import com.helpshift.android.AndroidModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.appcelerator.titanium.TiContext;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import supportserver.SupportServer;

/** Starts the server replacement and installs the module on a running activity, as a script would. */
@RunWith(RobolectricTestRunner.class)
public abstract class SupportTestBase {
    /**
     * The fields are shared with subclasses: the current server, the host that starts every
     * screen, and the installed module.
     */
    SupportServer server;
    Activity host;
    AndroidModule module;

    @Before
    public void installModule() throws Exception {
        startServer("false");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new AndroidModule(new TiContext(host));
        module.install("app-1", server.url(), "key-1");
        IssueStore store = new IssueStore(host);
        // Stored metadata containing false shows that install has fetched this server's config.
        // Tests rely on it being in place.
        waitFor(() -> store.get("metadata").contains("false"));
    }

    void startServer(String hl) throws Exception {
        Path data = Files.createTempFile("faqs", ".json");
        // Every quoted "false" in the data becomes the given value. Passing "false" leaves the
        // copy equal to the source.
        Files.writeString(data, Files.readString(Paths.get("src/test/resources/faqs.json")).replace("\"false\"", "\"" + hl + "\""));
        // Any running server is stopped before the new one replaces it.
        if (server != null) server.stop();
        server = new SupportServer(data, "key-1", "app-1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 10 seconds, idling the main looper each time so posted
        // callbacks run. A condition still false after the deadline fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Builds the screen that the given activity started last. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the intent when the started screen is not the expected class.
        if (!intent.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Files an issue through the report screen, as a user would. */
    HSAddIssue report(String description) throws Exception {
        module.reportIssue();
        HSAddIssue form = opened(host, HSAddIssue.class);
        int before = server.issues().size();
        ((EditText) form.findViewById(R.id.hs_issueDetail)).setText(description);
        form.findViewById(R.id.hs_submitIssueBtn).performClick();
        // The issue count is taken before submitting, and the wait covers both a new issue on the
        // server and the form finishing. Callers can therefore read the issue as soon as this
        // returns.
        waitFor(() -> server.issues().size() > before && form.isFinishing());
        return form;
    }
}
