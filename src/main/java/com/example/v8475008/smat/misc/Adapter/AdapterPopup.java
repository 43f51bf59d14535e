/*
 * BaseAdapter that shows Dialog items as a text and a code, with a case-insensitive text filter.
 * The constructor snapshots the given list into arraylist. filter then rebuilds the given list in
 * place from that snapshot, so the caller's own list changes with each filter.
 */
package com.example.v8475008.smat.misc.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.v8475008.smat.R;
import com.example.v8475008.smat.model.Dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterPopup extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Typeface tf = null;
    private Activity activity ;
    private List<Dialog> originalData = null;
    private ArrayList<Dialog> arraylist = null;

    public AdapterPopup(Activity activity, ArrayList<Dialog> alist, Typeface tf) {
        this.activity = activity;
        this.originalData = alist;
        this.tf = tf;
        // The inflater is static, so each new instance replaces the one used by all instances.
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.arraylist = new ArrayList<Dialog>();
        // Items added to the caller's list after construction are not in the snapshot and
        // disappear on the next filter.
        this.arraylist.addAll(originalData);

    }

    @Override
    public int getCount() {
        return originalData.size();
    }

    @Override
    public Object getItem(int i) {
        return originalData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it changes when filtering reorders the visible items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_popup_item, null);

        TextView name = convertView
                .findViewById(R.id.name);
        TextView  code = convertView
                .findViewById(R.id.code);
        name.setText(originalData.get(i).getText());
        name.setTypeface(tf);
        code.setText(originalData.get(i).getCode());
        return convertView;
    }

    // Keeps only items whose text contains the given text, ignoring case
    public void filter(String charText) {
        // Both sides are lowercased with the default locale, so "ab" matches "CAB". An empty
        // string restores the full snapshot.
        charText = charText.toLowerCase(Locale.getDefault());
        originalData.clear();
        if (charText.length() == 0) {
            originalData.addAll(arraylist);
        } else {
            for (Dialog wp : arraylist) {
                if (wp.getText().toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    originalData.add(wp);
                }
            }

        }
        notifyDataSetChanged();
    }
}
