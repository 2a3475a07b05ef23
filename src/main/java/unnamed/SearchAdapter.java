/*
 * Fills search rows with text. The search-footer row shows the hs_search_footer string, and every
 * other row shows the title in its obj map. Only a footer built with footerEnabled responds to
 * taps, through the listener given at construction.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search list: a result shows its question's title; the footer offers to report an issue and,
 * when enabled, takes its tap with the footer listener.
 */
public class SearchAdapter extends ArrayAdapter {
    private final boolean footerEnabled;
    private final View.OnClickListener footerListener;

    public SearchAdapter(Context context, int resource, ArrayList items, boolean footerEnabled,
                         View.OnClickListener footerListener) {
        super(context, resource, items);
        this.footerEnabled = footerEnabled;
        this.footerListener = footerListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        HashMap row = (HashMap) getItem(position);
        // Any row whose type is not search-footer is treated as a result and must carry an obj map
        // with a title.
        boolean footer = "search-footer".equals(row.get("type"));
        view.setText(footer ? ResourceHelper.getString(getContext(), "hs_search_footer")
                : (String) ((HashMap) row.get("obj")).get("title"));
        // Views are recycled, so the listener and clickability are set again on every call.
        // Otherwise a result row that reuses a footer's view would keep the footer's tap.
        view.setOnClickListener(footer && footerEnabled ? footerListener : null);
        view.setClickable(footer && footerEnabled);
        return view;
    }
}
