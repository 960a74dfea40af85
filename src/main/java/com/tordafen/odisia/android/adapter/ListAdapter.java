package com.tordafen.odisia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordafen.odisia.android.R;

import java.util.List;

/**
 * The custom ListAdapter adapter displays information about a set of transactions
 * or about a set of files.
 * In both cases a specific icon is used in each list item.
 */
public class ListAdapter extends ArrayAdapter<String> {

    /**
     * If both flags are true, the file icon call replaces all four compound drawables, so the
     * chevron is dropped.
     */
    private boolean isTransactionsList;
    private boolean isFilesList;
    private Context context;

    /**
     * Constructor of the ListAdapter class.
     */
    public ListAdapter(Context context, int resource, List<String> objects,
                       boolean isTransactionsList, boolean isFilesList) {
        super(context, resource, objects);
        this.context = context;
        this.isTransactionsList = isTransactionsList;
        this.isFilesList = isFilesList;
    }

    /**
     * @see android.widget.SpinnerAdapter#getDropDownView(int, View, ViewGroup)
     * @return the drop down view for the list
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     * @return the main view for a row of the list
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * A new row is inflated on every call, so drawables never carry over between items.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // The item must not be null when isFilesList is true, because endsWith is called on it.
        String item = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get the custom list layout.
        View row = inflater.inflate(R.layout.list_item, parent, false);
        // Display the item label in the list.
        TextView label = row.findViewById(R.id.item_label);
        label.setText(item);

        if (isTransactionsList) {
            label.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getContext().getResources().getDrawable(R.mipmap.chevron_right), null);
        }

        if (isFilesList) {
            // The suffix match is case-sensitive: "report.PDF" gets the unknown icon.
            if (item.endsWith(".pdf")) {
                label.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.pdf), null, null, null);
            } else if (item.endsWith(".xml")) {
                label.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.xml), null, null, null);
            } else {
                // Any other suffix, or a name without an extension, gets the generic icon.
                label.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.unknown), null, null, null);
            }
        }

        return row;
    }
}
