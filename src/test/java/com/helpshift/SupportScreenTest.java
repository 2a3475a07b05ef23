/*
 * Tests the main support screen. It covers how the list arranges FAQ sections, questions and
 * issues into previews with expandable footers, whether the logo footer appears for the server's
 * config value, how search filters questions and logs queries, which extras the show calls pass,
 * and how an agent reply appears as an unread count on the pending issue. openSupport waits until
 * loading has ended and all questions have arrived, and rows turns a list into type:text strings
 * for comparison.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.lorvator.rtgcashapp.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The support screen as Helpshift.showSupport opens it. */
public class SupportScreenTest extends SupportTestBase {
    private HelpshiftActivity openSupport() throws Exception {
        module.showSupport();
        HelpshiftActivity screen = opened(host, HelpshiftActivity.class);
        // Ten questions is the whole FAQ set. Waiting for them, for the issues and for the dialog
        // to close keeps the row layout stable.
        waitFor(() -> !screen.loadingDialog.isShowing() && !screen.issuesLoading && screen.faqQuestions.size() == 10);
        return screen;
    }

    private static List<String> rows(HelpshiftActivity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String type = (String) ((HashMap) list.getAdapter().getItem(i)).get("type");
            // Each row view is built through the list's own adapter, so the text is exactly what
            // that adapter renders.
            rows.add(type + ":" + ((TextView) list.getAdapter().getView(i, null, list)).getText());
        }
        return rows;
    }

    @Test
    public void listShowsPreviewsWithFootersThatExpand() throws Exception {
        SupportManager supportManager = new SupportManager(host);
        // Files four issues directly through SupportManager, then blanks the stored pending issue
        // id before the screen opens.
        for (int i = 1; i <= 4; i++) supportManager.fileIssue("Issue " + i);
        supportManager.issueStore.set("pendingIssueId", "");
        HelpshiftActivity screen = openSupport();
        // Each group previews three entries, and its footer counts the rest: five sections give "2
        // more sections", ten questions give "7 more questions", and four issues give "1 more
        // issue".
        assertEquals(List.of("stub:", "faq-header:FAQs", "sections:Booking", "sections:Payment", "sections:Account",
                "footer-sections:2 more sections", "questions:How do I book a taxi?", "questions:Can I book for later?",
                "questions:Which payment cards work?", "footer-questions:7 more questions", "stub:",
                "issues-header:Your issues", "issues:Issue 1", "issues:Issue 2", "issues:Issue 3",
                "footer-issues:1 more issue"), rows(screen, R.id.hs_mainList));

        ListView list = (ListView) screen.findViewById(R.id.hs_mainList);
        // Position 5 is the sections footer. Tapping it replaces the footer with all five
        // sections, so the list grows from 16 rows to 16 - 4 + 5 = 17.
        list.performItemClick(null, 5, 0);
        List<String> expanded = rows(screen, R.id.hs_mainList);
        assertEquals(5, expanded.stream().filter(row -> row.startsWith("sections")).count());
        assertEquals(17, expanded.size());
    }

    @Test
    public void logoFollowsServerConfig() throws Exception {
        LinearLayout footer = (LinearLayout) openSupport().findViewById(R.id.hs_helpshiftActivityFooter);
        // With the server's value false, the footer has no logo child.
        assertEquals(0, footer.getChildCount());
        startServer("true");
        module.install("app-1", server.url(), "key-1");
        // Waits until the new server's metadata is stored, so the next screen reads true and adds
        // one child.
        waitFor(() -> new IssueStore(host).get("metadata").contains("true"));
        footer = (LinearLayout) openSupport().findViewById(R.id.hs_helpshiftActivityFooter);
        assertEquals(1, footer.getChildCount());
    }

    @Test
    public void searchListsMatchesAndLogsLongQueries() throws Exception {
        new Instrumentation().setInTouchMode(true);
        HelpshiftActivity screen = openSupport();
        screen.searchBox.requestFocus();
        // An empty query lists all ten questions plus the footer.
        assertEquals(11, rows(screen, R.id.hs_searchList).size());
        screen.searchBox.setText("payment");
        // "payment" matches two questions, and the footer makes a third row. A query with no match
        // leaves only the footer.
        waitFor(() -> screen.searchResults.size() == 3);
        assertEquals(List.of("search:Which payment cards work?", "search:Why was my payment declined?",
                "search-footer:" + screen.getString(R.string.hs_search_footer)), rows(screen, R.id.hs_searchList));
        screen.searchBox.setText("zebra");
        waitFor(() -> screen.searchResults.size() == 1);
        // Back leaves search mode and shows the main list again. The query left behind is then
        // logged to the server.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hs_mainList).getVisibility());
        waitFor(() -> server.events().contains("\"s\":\"zebra\""));

        // Both queries are left with Back, but only "booking" reaches the event log; "ab" never
        // does.
        for (String query : new String[] {"ab", "booking"}) {
            screen.searchBox.requestFocus();
            screen.searchBox.setText(query);
            screen.onBackPressed();
        }
        waitFor(() -> server.events().contains("\"s\":\"booking\""));
        assertFalse(server.events().contains("\"s\":\"ab\""));

        screen.searchBox.requestFocus();
        screen.searchBox.setText("taxi");
        // The clear button leaves search mode at once and hides the search list.
        screen.findViewById(R.id.hs_searchClearBtn).performClick();
        assertFalse(screen.inSearchMode);
        assertEquals(View.GONE, screen.findViewById(R.id.hs_searchList).getVisibility());
    }

    @Test
    public void supportFaqsAndInboxOpenTheSupportScreen() throws Exception {
        HashMap<String, Object> config = new HashMap<>();
        // showInFullScreen sets the window's fullscreen flag and is passed on as an intent extra.
        // showFAQs without a config passes false, and showInbox passes showConvOnReportIssue as
        // false.
        config.put("showInFullScreen", true);
        module.showSupportWithConfig(config);
        HelpshiftActivity screen = opened(host, HelpshiftActivity.class);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        module.showFAQsWithConfig(config);
        assertTrue(opened(host, HelpshiftActivity.class).getIntent().getBooleanExtra("showInFullScreen", false));
        module.showFAQs();
        assertFalse(opened(host, HelpshiftActivity.class).getIntent().getBooleanExtra("showInFullScreen", true));
        module.showInbox();
        assertFalse(opened(host, HelpshiftActivity.class).getIntent().getBooleanExtra("showConvOnReportIssue", true));
    }

    @Test
    public void pendingIssueRowGetsUnreadCountWhenAgentReplies() throws Exception {
        report("The map froze");
        HelpshiftActivity screen = openSupport();
        server.reply("1", "Which map?");
        waitFor(() -> {
            // Each check advances the main looper by a second of clock time, so tasks the screen
            // posted with a delay run until the last issue row shows "(1)".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return rows(screen, R.id.hs_mainList).contains("issues-last:The map froze (1)");
        });
        // Once the reply is shown, the pending issue id is cleared.
        assertEquals("", screen.issueStore.getPendingIssueId());
    }
}
