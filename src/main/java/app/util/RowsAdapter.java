/*
 * Base for the result pages' lists: subclasses give getCount and getItem, and getView puts each
 * item's text into a plain one-line list row. listView attaches the adapter to a new ListView, and
 * refreshLayout wraps such a list in a SwipeRefreshLayout with the given listener.
 */
package app.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A list of text rows: getItem gives the text of each row. */
public abstract class RowsAdapter extends BaseAdapter {
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list offers one; getItem must return a String, or the
        // cast fails.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText((String) getItem(position));
        return row;
    }

    public ListView listView(Context context) {
        ListView listView = new ListView(context);
        listView.setAdapter(this);
        return listView;
    }

    /** The list under pull-to-refresh. */
    public SwipeRefreshLayout refreshLayout(Context context, SwipeRefreshLayout.OnRefreshListener listener) {
        SwipeRefreshLayout layout = new SwipeRefreshLayout(context);
        // The SwipeRefreshLayout holds a single child, the list built here.
        layout.addView(listView(context));
        layout.setOnRefreshListener(listener);
        return layout;
    }
}
