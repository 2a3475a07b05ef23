/*
 * Builds the help screen, which shows FAQ sections, FAQ questions and the user's issues in one
 * list, and swaps that list for a search-results list while the search box is in use. onCreate
 * reads the launch extras and wires the views, adapters and listeners. onResume reapplies stored
 * metadata, registers the refresh and data handlers with the support manager, and starts a
 * background worker only when a pending issue id is stored. Rows live in shared ArrayLists of
 * HashMaps with "type" and "obj" keys: rebuildDisplayList flattens them into displayItems for the
 * main adapter, and displaySearchResults fills searchResults for the search adapter.
 */
package com.helpshift;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.DrawableRegistry;
import unnamed.ImageLoader;
import unnamed.MainAdapter;
import unnamed.ResourceHelper;
import unnamed.SearchAdapter;

public class HelpshiftActivity extends HSActivity
{
    /**
     * Created in onCreate; issueStore and appState are taken from it right afterwards, so all
     * three come from one manager.
     */
    SupportManager supportManager;
    IssueStore issueStore;
    private AppState appState;
    private ListView mainList;
    private ListView searchList;
    EditText searchBox;
    ImageButton searchClearButton;
    private TextView headerView;
    ProgressDialog loadingDialog;
    private FrameLayout contentFrame;
    private Thread workerThread;
    /**
     * stopWorker quits this handler's looper, but only when the field is non-null.
     */
    Handler workerHandler;
    /**
     * Number of rows a collapsed group shows before its footer row.
     */
    private final int previewLimit = 3;
    /**
     * Each list holds row maps built by addItem. onCreate hands displayItems to mainAdapter and
     * searchResults to searchAdapter, so these lists are changed in place and never replaced;
     * otherwise notifyDataSetChanged would not show the new rows.
     */
    ArrayList faqSections = new ArrayList();
    ArrayList faqQuestions = new ArrayList();
    private ArrayList issueList = new ArrayList();
    ArrayList displayItems = new ArrayList();
    ArrayList searchResults = new ArrayList();
    private MainAdapter mainAdapter;
    private SearchAdapter searchAdapter;
    private Boolean sectionsExpanded = false;
    private Boolean questionsExpanded = false;
    private Boolean issuesExpanded = false;
    Boolean inSearchMode = false;
    Boolean keyboardVisible = false;
    /**
     * While true, the issue group shows its header and a loading row instead of any issue rows.
     */
    Boolean issuesLoading = false;
    private String issuesHeader = "";
    /**
     * onActivityResult compares the returned request code with this value.
     */
    int reportRequestCode = 1;
    /**
     * Last query sent by saveSearchQuery, kept so the same query is not logged twice in a row.
     */
    String lastQuery = "";
    /**
     * Read from the "showConvOnReportIssue" extra; when true, onActivityResult never finishes the
     * activity.
     */
    Boolean convOnReportIssue;
    private View.OnClickListener searchItemClickListener = new ResultClickListener(this);
    /**
     * refreshHandler and dataHandler are registered with supportManager on every onResume.
     */
    private Handler dataHandler = new DataHandler(this);
    private Handler refreshHandler = new RefreshHandler(this);
    Handler faqUpdateHandler = new FaqHandler(this);
    Handler questionUpdateHandler = new QuestionHandler(this);
    Handler issueUpdateHandler = new IssueHandler(this);
    Handler searchUpdateHandler = new SearchHandler(this);
    Handler notifyUpdateHandler = new NotifyHandler(this);
    private Boolean searchShown = false;

    /**
     * Wraps obj in a map under "obj" and tags it under "type"; every row list in this class holds
     * maps of this shape.
     */
    final void addItem(ArrayList items, Object type, Object obj)
    {
        HashMap item = new HashMap();
        item.put("type", type);
        item.put("obj", obj);
        items.add(item);
    }

    /**
     * Replaces issueList with one "issues" row per stored issue. Each row holds the title, the id
     * and the unread count. A JSONException stops the loop and keeps the rows built so far, and
     * the dialog is still dismissed and the list rebuilt.
     */
    final void loadIssues()
    {
        try {
            JSONArray json = issueStore.getIssues();
            issueList.clear();
            for (int i = 0; i < json.length(); i++) {
                HashMap itemHashMap = new HashMap();
                JSONObject itemJSONObj = json.getJSONObject(i);
                itemHashMap.put("title", itemJSONObj.getString("title"));
                itemHashMap.put("id", itemJSONObj.getString("id"));
                // optInt makes a missing "newMessagesCnt" count as 0, while a missing title or id
                // throws and ends the loop.
                itemHashMap.put("notifCount", itemJSONObj.optInt("newMessagesCnt",0));
                addItem(issueList, "issues", itemHashMap);
            }
        }
        catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        // Dismissed even after a parse error, so the loading dialog does not stay on screen.
        loadingDialog.dismiss();
        rebuildDisplayList();
    }

    /**
     * Each expand method sets its flag and rebuilds, which replaces that group's footer row with
     * all of its rows.
     */
    final void expandIssues()
    {
        issuesExpanded = true;
        rebuildDisplayList();
    }

    final void expandSections()
    {
        sectionsExpanded = true;
        rebuildDisplayList();
    }

    final void expandQuestions()
    {
        questionsExpanded = true;
        rebuildDisplayList();
    }

    /**
     * Refills rows in this order: stub, FAQ header, sections, questions, stub, issue header and
     * issues. A group past previewLimit shows 3 rows and a footer with the rest, e.g. 5 sections
     * give 3 rows and a footer with count 2. A group that is expanded or has at most 3 entries
     * shows every row.
     */
    final void rebuildDisplayList()
    {
        displayItems.clear();
        if (faqSections.size() > 0 || faqQuestions.size() > 0) {
            addItem(displayItems, "stub", null);
            addItem(displayItems, "faq-header", ResourceHelper.getString(this, "hs_faq_header"));
        }

        if (faqSections.size() > 0) {
            if (sectionsExpanded || faqSections.size() <= previewLimit) {
                // The last entry is retagged "sections-last" in the map that faqSections itself
                // holds, so the tag persists across rebuilds. For example, with 2 sections the
                // first is added unchanged and the second is retagged.
                Integer lastIndex = faqSections.size();
                displayItems.addAll(faqSections.subList(0, lastIndex-1));

                HashMap lastItem = (HashMap)faqSections.get(lastIndex-1);
                lastItem.put("type", "sections-last");
                displayItems.add(lastItem);
            } else {
                List preview = faqSections.subList(0, previewLimit);
                displayItems.addAll(preview);

                HashMap footerItem = new HashMap();
                footerItem.put("count", faqSections.size() - previewLimit);
                addItem(displayItems, "footer-sections", footerItem);
            }
        }

        if (faqQuestions.size() > 0) {
            // The test is written the other way round from the sections branch, but it picks the
            // same cases: collapsed with more than 3 entries gives a preview.
            if (!questionsExpanded && faqQuestions.size() > previewLimit) {
                List preview = faqQuestions.subList(0, previewLimit);
                displayItems.addAll(preview);

                HashMap footerItem = new HashMap();
                footerItem.put("count", faqQuestions.size() - previewLimit);
                addItem(displayItems, "footer-questions", footerItem);
            } else {
                Integer lastIndex = faqQuestions.size();
                displayItems.addAll(faqQuestions.subList(0, lastIndex-1));

                HashMap lastItem = (HashMap)faqQuestions.get(lastIndex-1);
                lastItem.put("type", "questions-last");
                displayItems.add(lastItem);
            }
        }

        if (faqSections.size() > 0 || faqQuestions.size() > 0) {
            addItem(displayItems, "stub", null);
        }

        // The loading state takes priority, so no issue rows show while issuesLoading is true,
        // even if issueList already has entries.
        if (issuesLoading){
            addItem(displayItems, "issues-header", issuesHeader);
            addItem(displayItems, "issues-loading", ResourceHelper.getString(this, "hs_fetching_issues_msg"));
        } else if (issueList.size() > 0) {
            addItem(displayItems, "issues-header", issuesHeader);
            if (!issuesExpanded && issueList.size() > previewLimit) {
                List preview = issueList.subList(0, previewLimit);
                displayItems.addAll(preview);

                HashMap footerItem = new HashMap();
                footerItem.put("count", issueList.size() - previewLimit);
                addItem(displayItems, "footer-issues", footerItem);
            } else {
                Integer lastIndex = issueList.size();
                displayItems.addAll(issueList.subList(0, lastIndex-1));

                HashMap lastItem = (HashMap)issueList.get(lastIndex-1);
                lastItem.put("type", "issues-last");
                displayItems.add(lastItem);
            }
        }
        // Must run after displayItems is refilled, because the adapter reads that same list.
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        supportManager.pause();
        // Closes any open loading dialog so it does not outlive the paused screen.
        if (loadingDialog != null) loadingDialog.dismiss();
        stopWorker();
    }

    /**
     * Starts a new thread running BackgroundTask on each call; stopWorker ends it through
     * workerHandler's looper.
     */
    final void startWorker() {
        workerThread = new Thread(new BackgroundTask(this));
        workerThread.start();
    }

    final void stopWorker() {
    if (workerHandler != null) workerHandler.getLooper().quit();
    }

    @Override
    public void onResume() {
        // Returns to the main list unless the user is in search mode, so an active search survives
        // a pause.
        if (!inSearchMode) {
            showMainMode();
        }
        try {
            JSONObject metadata = issueStore.getMetadata();
            // Metadata is applied only when the stored object has keys; an empty object leaves
            // AppConfig unchanged.
            if (metadata.length() != 0) AppConfig.applyMetadata(metadata);
        }
        catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        supportManager.registerHandlers(refreshHandler, dataHandler);
        
        // The worker starts only when a pending issue id is stored, so a null or empty id means no
        // background thread.
        if (!TextUtils.isEmpty(issueStore.getPendingIssueId())) startWorker();
        supportManager.resume();
        super.onResume();
        EventLogger.logEvent("t");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Settings.initialized = false;
        supportManager = new SupportManager(this);
        issueStore = supportManager.issueStore;
        appState = supportManager.appState;
        // The launching intent must carry extras, because getExtras() is used directly.
        convOnReportIssue = getIntent().getExtras().getBoolean("showConvOnReportIssue");
        Boolean showInFullScreen = getIntent().getExtras().getBoolean("showInFullScreen");
        issuesHeader = ResourceHelper.getString(this, "hs_issues_header");
        try {
            JSONObject metadata = issueStore.getMetadata();
            if (metadata.length() != 0) AppConfig.applyMetadata(metadata);
        }
        catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
        if (showInFullScreen) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(this, "layout", "hs_helpshift_activity"));
        
        // The "hl" config value must be present; the footer logo is added only when it equals the
        // string "true".
        if(((String)AppConfig.configValues.get("hl")).equals("true"))
        {
            LinearLayout footerLayout = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_helpshiftActivityFooter"));
            ImageView helpshiftIcon = new ImageView(this);
            Drawable icon = ImageLoader.load(this,(String)DrawableRegistry.drawables.get("newHSLogo"));
            helpshiftIcon.setImageDrawable(icon);
            helpshiftIcon.setBackgroundResource(android.R.color.black);
            footerLayout.addView(helpshiftIcon);
        }

        // The dialog shows from creation and can be cancelled; loadIssues and onPause also dismiss
        // it.
        loadingDialog = ProgressDialog.show(this, "", ResourceHelper.getString(this, "hs_dm_loading"));
        loadingDialog.setCancelable(true);
        contentFrame = getWindow().getDecorView().findViewById(android.R.id.content);
        mainAdapter = new MainAdapter(this, android.R.layout.simple_list_item_1, displayItems);
        mainList = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_mainList"));
        mainList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mainList.setAdapter(mainAdapter);
        mainList.setOnItemClickListener(new MainListClickListener(this));
        searchList = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_searchList"));
        searchList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        searchAdapter = new SearchAdapter(this, android.R.layout.simple_list_item_1, searchResults,true,searchItemClickListener);
        searchList.setAdapter(searchAdapter);
        searchList.setOnItemClickListener(new SearchListClickListener(this));
        headerView = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_helpshiftActivityHeader"));
        searchBox = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_searchBox"));
        searchBox.addTextChangedListener(new SearchTextWatcher(this));
        searchBox.setOnFocusChangeListener(new SearchFocusListener(this));
        searchClearButton = findViewById(ResourceHelper.getIdentifier(this, "id", "hs_searchClearBtn"));
        searchClearButton.setOnClickListener(new ClearButtonListener(this));
        searchList.setOnTouchListener(new SearchTouchListener(this));
    }

    /**
     * Wraps the manager's search result in a JSONArray and replaces the search list with it.
     */
    final void runSearch(String query) {
        JSONArray res = new JSONArray(supportManager.search(query));
        displaySearchResults(res);
    }

    final void showAllSearchResults() {
        JSONArray all = new JSONArray(supportManager.getAllFaqs());
        displaySearchResults(all);
    }

    /**
     * Each result becomes a "search" row with its title, its id and the whole JSON object as a
     * string under "question". One "search-footer" row follows, so an empty result still shows a
     * footer. A JSONException skips both the footer and the adapter refresh.
     */
    private void displaySearchResults(JSONArray json)
    {
        searchResults.clear();
        try {
            for (int i = 0; i < json.length(); i++) {
                HashMap item = new HashMap();
                item.put("title", json.getJSONObject(i).getString("title"));
                item.put("id", json.getJSONObject(i).getString("id"));
                item.put("question", json.getJSONObject(i).toString());
                addItem(searchResults, "search", item);
            }
            
            addItem(searchResults, "search-footer", "");
            searchAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            Log.d("HelpShiftDebug", e.toString(), e);
        }
    }

    final void hideKeyboard(View v) {
        keyboardVisible = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void showKeyboard(View v) {
        // The flag guards a toggle, which would close a keyboard that is already open, so
        // keyboardVisible must track the real keyboard state.
        if (!keyboardVisible) {
            keyboardVisible = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    final void showSearchMode()
    {
        headerView.setVisibility(View.GONE);
        mainList.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        if (!searchShown) {
            searchShown = true;
        }
    }

    final void showMainMode()
    {
        headerView.setVisibility(View.VISIBLE);
        mainList.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        // The main mode also hides the search clear button, which showSearchMode does not touch.
        searchClearButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (inSearchMode) {
            // The query is logged before setText("") clears the box, because saveSearchQuery reads
            // the box's current text.
            saveSearchQuery();
            inSearchMode = false;
            showMainMode();
            searchBox.setText("");
            searchBox.clearFocus();
            searchShown = false;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Leaves search mode the same way as back does, but without logging the query.
     */
    public void resetSearch(){
        inSearchMode = false;
        showMainMode();
        searchBox.setText("");
        searchBox.clearFocus();
        searchShown = false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null ) {
            Boolean callFinish = data.getBooleanExtra("callFinish",false);
            // The activity finishes only when the report request returns RESULT_OK with callFinish
            // set and convOnReportIssue false.
            if (requestCode == reportRequestCode && resultCode == RESULT_OK && callFinish && !convOnReportIssue) finish();
        }
    }

    final void saveSearchQuery()
    {
        String query = searchBox.getText().toString().trim();
        // The trimmed query must be longer than 2 characters and differ from the last one logged.
        // For example, "ab" is skipped, "abc" is logged once, and a second "abc" is skipped.
        if (query.length() > 2 && !query.equals(lastQuery)) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("s", query);
            } catch (JSONException e) {
                Log.d("HelpShiftDebug", "JSONException", e);
            }
            EventLogger.logEvent("s", eventData);
            lastQuery = query;
        }
    }


}
