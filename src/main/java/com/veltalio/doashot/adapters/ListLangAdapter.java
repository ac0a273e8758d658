/*
 * Fills a list with rows that each show an icon and a label, both taken from resource ids in the
 * map's int[] values.
 */
package com.veltalio.doashot.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltalio.doashot.R;

import java.util.Collection;
import java.util.HashMap;

public class ListLangAdapter extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Each entry is {image resource id, string resource id}, copied from the map's values in its
     * iteration order.
     */
    private final int[][] arr;

    public ListLangAdapter(Activity context, HashMap<String, int[]> list, String[] name){
        // The name array is the adapter's item data, so its length sets the row count.
        super(context, R.layout.item_list_lang, name);

        this.context = context;
        Collection<int[]> n = list.values();
        arr = n.toArray(new int[list.size()][2]);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.item_list_lang, null, true);

        TextView txtTitle = rowView.findViewById(R.id.tx_i);
        ImageView imageView = rowView.findViewById(R.id.img_i);

        // The label and icon come from arr at the same index, not from the name array.
        txtTitle.setText(context.getString(arr[position][1]));
        imageView.setImageResource(arr[position][0]);
        return rowView;
    }
}
