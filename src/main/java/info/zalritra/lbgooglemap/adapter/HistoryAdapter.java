/*
 * Shows history2 entries in a RecyclerView, one row per entry with its name and time. The adapter
 * reads the list the caller passed in by position. HistoryViewHolder caches the two text views, so
 * that binding only sets their text.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.History2;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private Context context;
    private ArrayList<History2> histories;

    public HistoryAdapter(Context context, ArrayList<History2> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        History2 history = histories.get(position);

        holder.tvName.setText(history.getName());
        holder.tvTime.setText(history.getTime());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the constructor's context, not the parent's. Passing false leaves
        // attaching the row to RecyclerView.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.row_history, parent, false);
        return new HistoryViewHolder(itemView);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvTime;

        public HistoryViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvTime = view.findViewById(R.id.tv_time);
        }
    }
}
