/*
 * Section screen: it finds the section named by the "sectionId" extra in the stored FAQs, puts
 * that section's title in the header and lists its question titles. Titles and ids are built as
 * parallel lists, so a tapped position maps to the question id that Helpshift.showQuestion opens.
 */
package com.helpshift;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResourceHelper;

/**
 * A FAQ section: its title and its questions; a tap on a question opens it.
 */
public class HSSection extends HSActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "hs_section"));
        TextView header = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_sectionHeader"));
        // The empty-section text is the default header and stays in place when no section matches.
        header.setText(ResourceHelper.getString(this, "hs_empty_section"));
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<String> ids = new ArrayList<String>();
        String sectionId = getIntent().getStringExtra("sectionId");
        JSONArray sections = new SupportManager(this).issueStore.getFaqs();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.optJSONObject(i);
            // Every section with a matching id is processed, so with duplicate ids their questions
            // are all listed and the last title wins.
            if (!section.optString("id").equals(sectionId)) continue;
            header.setText(section.optString("title"));
            JSONArray faqs = section.optJSONArray("faqs");
            // A section without a "faqs" array adds no rows instead of failing.
            for (int j = 0; faqs != null && j < faqs.length(); j++) {
                titles.add(faqs.optJSONObject(j).optString("title"));
                ids.add(faqs.optJSONObject(j).optString("id"));
            }
        }
        ListView list = findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        // position indexes both titles and ids, which were filled in the same order.
        list.setOnItemClickListener((parent, view, position, id) ->
                new Helpshift(this).showQuestion(this, ids.get(position)));
    }
}
