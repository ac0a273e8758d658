/*
 * Lists the shared Constants.players names as numbered rows. Tapping a row passes its adapter
 * position to the subclass's itemClick. The remove button either deletes the name at once or first
 * shows a prompt in the shared ImmersiveDialog that names the player. The list is changed directly
 * and the adapter is then notified, so the rows match Constants.players.
 */
package com.veltalio.doashot.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltalio.doashot.Constants;
import com.veltalio.doashot.R;
import com.veltalio.doashot.immersive.ImmersiveDialog;

public abstract class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.MyViewHolder> {
    /**
     * Used only to look up the string appended to the player's name in the prompt.
     */
    private Activity activity;
    private ImmersiveDialog immersiveDialog;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View btn;
        TextView count, text;

        MyViewHolder(RelativeLayout itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.btn_remove_item);
            btn.setOnClickListener(this);
            count = itemView.findViewById(R.id.item_list_count);
            text = itemView.findViewById(R.id.item_list_player);
            // Position is read at tap time and is not range-checked here, so itemClick may receive
            // -1.
            itemView.setOnClickListener(v -> itemClick(getAdapterPosition()));
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Rejects stale positions, such as -1 while a row is animating out, before the list is
            // indexed.
            if(position < 0 || position >= Constants.players.size()) return;
            // Empty names, and any removal while Constants.currentActivity is MAIN, skip the
            // confirmation prompt.
            if(Constants.players.get(position).equals("") || Constants.currentActivity == Constants.MAIN) {
                removeItem(position);
                return;
            }

            // Replaces the dialog's content before the message view is looked up, so msg_tx
            // belongs to the freshly inflated prompt.
            immersiveDialog.setLayout(R.layout.alert_playerleave).setCancelable(false);
            ((TextView) immersiveDialog.findViewById(R.id.msg_tx))
                    .setText(Constants.players.get(position) + activity.getString(R.string.qm_remove_player));
            immersiveDialog.show();
            immersiveDialog.findViewById(R.id.btn_al_yes)
                    .setOnClickListener(v -> {
                        // Clearing the listener first means a second tap cannot remove another
                        // player.
                        v.setOnClickListener(null);
                        immersiveDialog.dismiss();
                        // The position captured when the prompt opened is reused here, so it
                        // refers to the row that was tapped.
                        removeItem(position);
                    });
            immersiveDialog.findViewById(R.id.btn_al_no)
                    .setOnClickListener(v -> immersiveDialog.dismiss());
        }

        private void removeItem(int position) {
            Constants.players.remove(position);
            notifyItemRemoved(position);
            // Rebinds the later rows so their "n." labels close the gap left by the removed
            // player.
            notifyItemRangeChanged(position, Constants.players.size());
        }
    }

    public PlayersAdapter(Activity activity, ImmersiveDialog immersiveDialog) {
        this.activity = activity;
        this.immersiveDialog = immersiveDialog;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RelativeLayout mView = (RelativeLayout) inflater.inflate(
                R.layout.item_player, parent, false);

        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.count.setText(position + 1 + ".");
        holder.text.setText(Constants.players.get(position));
    }

    @Override
    public int getItemCount() {
        return Constants.players.size();
    }

    public abstract void itemClick(int position);
}
