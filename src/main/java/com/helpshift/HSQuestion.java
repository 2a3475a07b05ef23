/*
 * Question screen: it looks up the "questionId" extra among all stored FAQ questions. It shows the
 * match's title in a TextView and its HTML body in a WebView, loaded from a string with no base
 * URL.
 */
package com.helpshift;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;

import unnamed.ResourceHelper;

/**
 * A FAQ question: its title and its body.
 */
public class HSQuestion extends HSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "hs_question"));
        String questionId = getIntent().getStringExtra("questionId");
        for (JSONObject question : new SupportManager(this).getAllFaqs()) {
            // The loop does not stop at a match, so with duplicate ids the last match wins. With
            // no match, the views keep their layout contents.
            if (!question.optString("id").equals(questionId)) continue;
            ((TextView) findViewById(ResourceHelper.getIdentifier(this, "id", "hs_questionText")))
                    .setText(question.optString("title"));
            ((WebView) findViewById(ResourceHelper.getIdentifier(this, "id", "hs_webViewBody")))
                    .loadDataWithBaseURL(null, question.optString("body"), "text/html", "utf-8", null);
        }
    }
}
