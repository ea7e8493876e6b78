/*
 * Lists route steps, one row per Step with its duration, distance, maneuver and instruction text.
 * Instructions arrive as HTML markup and are turned into styled text before display. Duration and
 * distance are shown as the strings Step returns, with no formatting here.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.Step;

import java.util.ArrayList;

public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Step> steps;

    public StepsAdapter(Context context, ArrayList<Step> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Step step = steps.get(position);
        holder.tvDuration.setText(step.getDuration());
        // Both branches show the maneuver string as is; since equals is called on the value,
        // getManeuver must not return null.
        if (step.getManeuver().equals("")) {
            holder.tvManeuver.setText("");
        } else holder.tvManeuver.setText(step.getManeuver());
        // Html.fromHtml turns tags such as bold markup into styled spans; an empty string skips
        // the parsing. The value must not be null here either, for the same reason as the
        // maneuver.
        holder.tvInstructions.setText(step.getHtml_instructions().equals("") ?
                ""
                : Html.fromHtml(step.getHtml_instructions()));
        holder.tvDistance.setText(step.getDistance());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_item_step_recyclerview, viewGroup, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDuration;
        private TextView tvDistance;
        private TextView tvManeuver, tvInstructions;
        public MyViewHolder(View view) {
            super(view);
            tvDuration = view.findViewById(R.id.tv_duration);
            tvDistance = view.findViewById(R.id.tv_distance);
            // The instruction text is placed in the view with id tv_address.
            tvInstructions = view.findViewById(R.id.tv_address);
            tvManeuver = view.findViewById(R.id.tv_maneuver);
        }
    }
}
