/*
 * Third step of the refresh chain: it replaces the question rows with one title/id row per
 * question. It then rebuilds the whole display list once sections and questions are both filled.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Makes the question rows from the questions in msg.obj and rebuilds the list.
 */
public class QuestionHandler extends Handler {
    private final HelpshiftActivity activity;

    public QuestionHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.faqQuestions.clear();
        // msg.obj must be a List of JSONObject, as getAllFaqs returns; the cast is unchecked.
        for (JSONObject question : (List<JSONObject>) msg.obj) {
            HashMap row = new HashMap();
            row.put("title", question.optString("title"));
            row.put("id", question.optString("id"));
            activity.addItem(activity.faqQuestions, "questions", row);
        }
        activity.rebuildDisplayList();
    }
}
