/*
 * Shows a list of strings as numbered rows in a RecyclerView, and can number them in reverse. The
 * constructor reverses the given list in place and records its size. onBindViewHolder uses that
 * size to count rows down instead of up.
 */
package com.veltalio.doashot.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltalio.doashot.R;

import java.util.Collections;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.MyViewHolder> {
    /**
     * The caller's own list object, which the constructor reorders when reverse is set.
     */
    private List<String> list;
    /**
     * The row count at construction, used only for reverse numbering.
     */
    private int listSize;
    private boolean reverse;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView penance;
        TextView count;

        MyViewHolder(RelativeLayout itemView) {
            super(itemView);
            penance = itemView.findViewById(R.id.item_list_penance);
            count = itemView.findViewById(R.id.item_list_count);
        }
    }

    public CardListAdapter(List<String> list, boolean reverse) {
        this.list = list;
        this.reverse = reverse;
        // Collections.reverse mutates the passed list, so the caller sees the new order too.
        if(reverse) Collections.reverse(list);
        listSize = list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RelativeLayout mView = (RelativeLayout) inflater.inflate(
                R.layout.item_penance, parent, false);

        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Reversed numbering counts down. With 5 items, position 0 shows "5." and position 4 shows
        // "1.".
        if(reverse) holder.count.setText(listSize - position + ".");
        else holder.count.setText(position + 1 + ".");
        holder.penance.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
