/*
 * Fills each row of the support screen's list with text from the row map's type and obj entries,
 * using the TextView that ArrayAdapter supplies or recycles. Footer rows get a localized plural
 * count, plain string objects are shown as they are, and map objects show their title and any
 * unread count.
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
 * The support screen's main list. A row shows, by its "type": a header or loading text, a
 * section's, question's or issue's title (an issue with its unread count), "N more" on a footer,
 * or nothing on a stub.
 */
public class MainAdapter extends ArrayAdapter {
    public MainAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        HashMap row = (HashMap) getItem(position);
        String type = (String) row.get("type");
        Object obj = row.get("obj");
        // Rows whose obj is neither a String nor a HashMap, such as stubs, keep this empty text.
        String text = "";
        if (type.startsWith("footer-")) {
            int count = (Integer) ((HashMap) obj).get("count");
            // A type such as footer-sections picks the plurals resource hs_no_of_sections. The
            // count is passed twice: once to choose the plural form and once as the format
            // argument.
            String plural = "hs_no_of_" + type.substring("footer-".length());
            text = getContext().getResources().getQuantityString(
                    ResourceHelper.getIdentifier(getContext(), "plurals", plural), count, count);
        } else if (obj instanceof String) {
            text = (String) obj;
        } else if (obj instanceof HashMap) {
            HashMap item = (HashMap) obj;
            text = (String) item.get("title");
            Object unread = item.get("notifCount");
            // The count is added only when it is positive. A title with notifCount 1 becomes
            // "Title (1)", and a missing or zero count adds nothing.
            if (unread != null && (Integer) unread > 0) text += " (" + unread + ")";
        }
        view.setText(text);
        return view;
    }
}
