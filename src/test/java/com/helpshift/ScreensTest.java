/*
 * Opens each secondary screen through the module and checks what it shows and what it sends.
 * Sections and questions come from faqs.json through the server replacement, the report form and
 * the conversation write issues and messages to that server, and taps on the support screen's rows
 * and search results start screens with ids in their intent extras. Each screen is built from the
 * last start recorded by the host, so every show call is followed by one opened call.
 */
package com.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.lorvator.rtgcashapp.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The section, question, report and conversation screens. */
public class ScreensTest extends SupportTestBase {
    @Test
    public void sectionScreenShowsItsQuestionsOrEmptyText() {
        // Section s2 exists and has two questions. An unknown id still opens the screen, but its
        // header shows the empty-section text.
        module.showFaqSection("s2");
        HSSection section = opened(host, HSSection.class);
        assertEquals("Payment", ((TextView) section.findViewById(R.id.hs_sectionHeader)).getText().toString());
        assertEquals(2, ((ListView) section.findViewById(android.R.id.list)).getAdapter().getCount());

        module.showFaqSection("nope");
        section = opened(host, HSSection.class);
        assertEquals(section.getString(R.string.hs_empty_section),
                ((TextView) section.findViewById(R.id.hs_sectionHeader)).getText().toString());
    }

    @Test
    public void questionScreenShowsTitleAndBody() {
        module.showFAQ("q3");
        HSQuestion question = opened(host, HSQuestion.class);
        assertEquals("Which payment cards work?", ((TextView) question.findViewById(R.id.hs_questionText)).getText().toString());
        WebView body = (WebView) question.findViewById(R.id.hs_webViewBody);
        // The answer is loaded into the web view as HTML data, so the test reads what
        // loadDataWithBaseURL last received.
        assertEquals("<p>Answer 3: see the app's payment screen.</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void reportRefusesEmptyDescriptionThenFiles() throws Exception {
        module.reportIssue();
        HSAddIssue form = opened(host, HSAddIssue.class);
        // Submitting an empty description sets an error on the field, leaves the form open and
        // sends nothing to the server.
        form.findViewById(R.id.hs_submitIssueBtn).performClick();
        assertEquals(form.getString(R.string.hs_invalid_description_error),
                ((EditText) form.findViewById(R.id.hs_issueDetail)).getError().toString());
        assertFalse(form.isFinishing());
        assertTrue(server.issues().isEmpty());

        form = report("The map froze");
        assertEquals("The map froze", server.issues().get(0).getString("title"));
        // The first filed issue gets id 1, and that id is kept locally as the pending issue.
        assertEquals("1", new IssueStore(host).getPendingIssueId());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("callFinish", false));
        // A report opened through the module ends with RESULT_OK and a callFinish extra, and
        // starts no other screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void supportScreenTapsOpenTheirScreens() throws Exception {
        report("The map froze");
        module.showSupport();
        HelpshiftActivity screen = opened(host, HelpshiftActivity.class);
        // Waits until the issues have loaded; 13 rows is the layout with one filed issue. In it,
        // position 2 is the first section, 6 the first question, and 12 the only issue row, after
        // the stub at 10 and the issues header at 11.
        waitFor(() -> !screen.issuesLoading && screen.displayItems.size() == 13);
        ListView list = (ListView) screen.findViewById(R.id.hs_mainList);
        list.performItemClick(null, 2, 0);
        assertEquals("s1", opened(screen, HSSection.class).getIntent().getStringExtra("sectionId"));
        list.performItemClick(null, 6, 0);
        assertEquals("q1", opened(screen, HSQuestion.class).getIntent().getStringExtra("questionId"));
        list.performItemClick(null, 12, 0);
        assertEquals("1", opened(screen, HSMessages.class).getIntent().getStringExtra("issue_id"));

        // Focusing the search box switches to the search list. With no query, that list holds
        // every question in order, so position 1 is q2.
        screen.searchBox.requestFocus();
        ((ListView) screen.findViewById(R.id.hs_searchList)).performItemClick(null, 1, 0);
        assertEquals("q2", opened(screen, HSQuestion.class).getIntent().getStringExtra("questionId"));
    }

    @Test
    public void reportFromSearchFooterClosesSupportUnlessConversationIsShown() throws Exception {
        // The first pass has showConvOnReportIssue off and the second has it on. Both use the same
        // host, and each pass takes its own recorded start.
        for (boolean showConversation : new boolean[] {false, true}) {
            HashMap<String, Object> config = new HashMap<>();
            config.put("showConvOnReportIssue", showConversation);
            module.showSupportWithConfig(config);
            HelpshiftActivity screen = opened(host, HelpshiftActivity.class);
            screen.searchBox.requestFocus();
            ListView results = (ListView) screen.findViewById(R.id.hs_searchList);
            // The footer is the last search row. Its view is built and clicked directly, because
            // only the footer view carries a click listener.
            results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results).performClick();
            // The footer starts the report form for a result, so the form's result is passed back
            // to the support screen by hand with receiveResult.
            Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
            HSAddIssue form = Robolectric.buildActivity(HSAddIssue.class, request).setup().get();
            ((EditText) form.findViewById(R.id.hs_issueDetail)).setText("The map froze");
            form.findViewById(R.id.hs_submitIssueBtn).performClick();
            waitFor(form::isFinishing);
            shadowOf(screen).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            // Without the conversation option, the support screen finishes on this result. With
            // it, the screen stays open.
            assertEquals(!showConversation, screen.isFinishing());
            if (showConversation) {
                String issueId = new IssueStore(host).getPendingIssueId();
                // With the option on, the form itself starts the conversation, passing the stored
                // pending issue id as issue_id.
                assertEquals(issueId, opened(form, HSMessages.class).getIntent().getStringExtra("issue_id"));
            }
        }
    }

    @Test
    public void conversationShowsRepliesAndSendsOnlyNonEmptyMessages() throws Exception {
        report("The map froze");
        server.reply("1", "Which map?");
        module.showSupportOnPush("1");
        HSMessages conversation = opened(host, HSMessages.class);
        ListView list = (ListView) conversation.findViewById(R.id.hs_messagesList);
        // The list fills asynchronously, and the agent reply is its second item. Opening the
        // conversation also resets the issue's newMessagesCnt on the server to 0.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Which map?", list.getAdapter().getItem(1));
        assertEquals(0, server.issues().get(0).getInt("newMessagesCnt"));

        EditText reply = (EditText) conversation.findViewById(R.id.hs_messageText);
        // A message of only spaces is not sent. The list reaches three items only with Thanks, and
        // the server's messages array grows to three at the same time.
        reply.setText("   ");
        conversation.findViewById(R.id.hs_sendMessageBtn).performClick();
        reply.setText("Thanks");
        conversation.findViewById(R.id.hs_sendMessageBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Thanks", list.getAdapter().getItem(2));
        assertEquals(3, server.issues().get(0).getJSONArray("messages").length());
    }
}
