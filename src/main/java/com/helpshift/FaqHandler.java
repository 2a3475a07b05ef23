/*
 * Second step of the list-refresh chain. It turns each FAQ section into a title/id row added under
 * "sections". It then posts the flattened questions from getAllFaqs to questionUpdateHandler,
 * which fills the question rows and rebuilds the list.
 */
package com.helpshift;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the section rows from the FAQ sections in msg.obj, then has the question rows made.
 */
public class FaqHandler extends Handler {
    private final HelpshiftActivity activity;

    public FaqHandler(HelpshiftActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        JSONArray sections = (JSONArray) msg.obj;
        // Clearing first means that a second message (stored data, then fresh server data)
        // replaces the rows instead of duplicating them.
        activity.faqSections.clear();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            HashMap row = new HashMap();
            row.put("title", section.optString("title"));
            row.put("id", section.optString("id"));
            activity.addItem(activity.faqSections, "sections", row);
        }
        activity.questionUpdateHandler.obtainMessage(0, activity.supportManager.getAllFaqs()).sendToTarget();
    }
}
