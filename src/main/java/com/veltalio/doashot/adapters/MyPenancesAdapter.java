/*
 * Lists the shared Constants.myPenances entries as numbered rows in a RecyclerView. Tapping a row
 * passes its adapter position to the subclass's itemClick. The remove button deletes the entry
 * straight away when it is an empty string. For any other entry it first asks for confirmation
 * through the shared ImmersiveDialog. Removals change Constants.myPenances directly and then
 * notify the adapter, so the list and the rows stay in step.
 */
package com.veltalio.doashot.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltalio.doashot.Constants;
import com.veltalio.doashot.R;
import com.veltalio.doashot.immersive.ImmersiveDialog;

public abstract class MyPenancesAdapter extends RecyclerView.Adapter<MyPenancesAdapter.MyViewHolder> {
    /**
     * One overlay shared by every row; each removal prompt replaces its content.
     */
    private ImmersiveDialog immersiveDialog;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View btn;
        TextView count, text;

        MyViewHolder(RelativeLayout itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn_remove_item);
            btn.setOnClickListener(this);
            count = itemView.findViewById(R.id.item_list_count);
            text = itemView.findViewById(R.id.item_list_penance);
            // getAdapterPosition is read at tap time, so itemClick gets the current position,
            // which may be -1 while a row is being removed.
            itemView.setOnClickListener(v -> itemClick(getAdapterPosition()));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Rejects a stale or unbound position, such as -1 during a removal animation, before
            // indexing the list.
            if(position < 0 || position >= Constants.myPenances.size()) return;
            if(Constants.myPenances.get(position).equals("")) {
                removeItem(position);
                return;
            }

            // setLayout inflates fresh buttons, so listeners set by earlier prompts do not carry
            // over.
            immersiveDialog.setLayout(R.layout.alert_deletepenance).setCancelable(false);
            immersiveDialog.show();
            immersiveDialog.findViewById(R.id.btn_al_yes)
                    .setOnClickListener(v -> {
                        // Clearing the listener first stops a fast second tap from removing a
                        // second entry.
                        v.setOnClickListener(null);
                        immersiveDialog.dismiss();
                        removeItem(position);
                    });
            immersiveDialog.findViewById(R.id.btn_al_no)
                    .setOnClickListener(v -> immersiveDialog.dismiss());
        }

        private void removeItem(int position) {
            Constants.myPenances.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows after the removed one so their numbers shift. Removing position 1
            // of 4 renumbers the old "3." and "4." to "2." and "3.".
            notifyItemRangeChanged(position, Constants.myPenances.size());
        }
    }

    public MyPenancesAdapter(ImmersiveDialog immersiveDialog) {
        this.immersiveDialog = immersiveDialog;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RelativeLayout mView = (RelativeLayout) inflater.inflate(
                R.layout.item_mypenance, parent, false);

        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.count.setText(position + 1 + ".");
        holder.text.setText(Constants.myPenances.get(position));
    }

    @Override
    public int getItemCount() {
        return Constants.myPenances.size();
    }

    /**
     * Called from the row's click listener with the position current at the time of the click.
     */
    public abstract void itemClick(int position);
}
