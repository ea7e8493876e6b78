/*
 * Lists saved route histories in a RecyclerView and lets the user delete one or pick one. Deleting
 * removes the row from the database through DatabaseAdapter.deleteHistoryID, and then from the
 * in-memory list. Picking, by tapping either the next icon or the row itself, puts the History
 * into the result intent under "EXTRA_HISTORY". It then sets RESULT_OK and finishes the activity,
 * which sends the route back to whichever activity started it for a result.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.History;

import java.util.ArrayList;

public class HistoryOrignAdapter extends RecyclerView.Adapter<HistoryOrignAdapter.HistoryViewHolder> {

    private Context context;
    private ArrayList<History> histories;
    private AppCompatActivity appActivy;
    /**
     * Each adapter opens its own DatabaseAdapter from the given context and uses it only for
     * deletes.
     */
    private DatabaseAdapter databaseAdapter;

    public HistoryOrignAdapter(Context context, AppCompatActivity appActivy, ArrayList<History> histories) {
        this.context = context;
        this.histories = histories;
        this.appActivy = appActivy;
        databaseAdapter = new DatabaseAdapter(context);
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }


    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, final int position) {
        // Each bind creates new listeners that capture this row's History, so a recycled row acts
        // on the entry currently bound to it.
        final History history = histories.get(position);

        holder.tvStart.setText(history.getStartName());
        holder.tvEnd.setText(history.getEndName());

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the entry's _id, not its position, so the database row is identified
                // even if the list has shifted.
                int deletedCount = databaseAdapter.deleteHistoryID(history.get_id());
                // The bound position goes stale once earlier rows are removed
                int currentPosition = holder.getAdapterPosition();
                // deleteHistoryID returns the affected row count, so this condition rests mainly
                // on the holder still being bound to a position.
                if(deletedCount > -1 && currentPosition != RecyclerView.NO_POSITION){
                    histories.remove(currentPosition);
                    // notifyItemRemoved, rather than a full refresh, lets RecyclerView animate the
                    // removal and shift the following rows.
                    notifyItemRemoved(currentPosition);
                }
            }
        });

        holder.imgNextItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                // History must be Serializable for putSerializable. The receiving activity reads
                // it back under the same "EXTRA_HISTORY" key.
                bundle.putSerializable("EXTRA_HISTORY",history);

                intent.putExtras(bundle);

                appActivy.setResult(AppCompatActivity.RESULT_OK,intent);
                appActivy.finish();
            }
        });

        // Tapping anywhere on the row returns the same result as the next icon.
        holder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                Bundle bundle = new Bundle();
                bundle.putSerializable("EXTRA_HISTORY",history);

                intent.putExtras(bundle);

                appActivy.setResult(AppCompatActivity.RESULT_OK,intent);
                appActivy.finish();
            }
        });
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_orign_history, parent, false);
        return new HistoryViewHolder(itemView);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder{
        private TextView tvStart;
        private TextView tvEnd;
        private ImageView imgDelete;
        private ImageView imgNextItem;
        private LinearLayout llItem;

        public HistoryViewHolder(View view) {
            super(view);

            tvStart = view.findViewById(R.id.tv_start);
            tvEnd = view.findViewById(R.id.tv_end);
            imgDelete = view.findViewById(R.id.img_delete);
            imgNextItem = view.findViewById(R.id.img_next_item);
            llItem = view.findViewById(R.id.ll_item);

        }
    }
}
