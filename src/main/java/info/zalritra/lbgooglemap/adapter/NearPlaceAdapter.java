/*
 * Fills the near-places ListView, one row per NearPlace. Rows are recycled: a new row is inflated
 * only when the list offers no old view, and a holder stored in the view's tag keeps its four text
 * views. Each call to getView then only copies the place's fields into them.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.NearPlace;

import java.util.ArrayList;

/**
 * Rows of the near places list: name, vicinity, distance and travel time. Holds the caller's list
 * by reference, so notifyDataSetChanged shows what the caller added.
 */
public class NearPlaceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NearPlace> nearPlaces;

    public NearPlaceAdapter(Context context, ArrayList<NearPlace> nearPlaces) {
        this.context = context;
        this.nearPlaces = nearPlaces;
    }

    @Override
    public int getCount() {
        return nearPlaces.size();
    }

    @Override
    public NearPlace getItem(int i) {
        return nearPlaces.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the list's current order rather than
        // staying with one place.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MyViewHolder holder;
        // A null view means no row is free for reuse; otherwise the old row and its holder are
        // reused, so findViewById runs once per row view.
        if (view == null) {
            // attachToRoot is false because the ListView adds the returned row itself; the parent
            // is passed only so the row's layout parameters apply.
            view = LayoutInflater.from(context).inflate(R.layout.row_list_near_places, viewGroup, false);
            holder = new MyViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }
        NearPlace nearPlace = nearPlaces.get(i);
        holder.tvName.setText(nearPlace.getName());
        holder.tvVicinity.setText(nearPlace.getVicinity());
        holder.tvDistance.setText(nearPlace.getDistance());
        holder.tvTime.setText(nearPlace.getTime());
        return view;
    }

    class MyViewHolder {
        /**
         * Looked up once per inflated row and reused each time that row shows another place.
         */
        private TextView tvName, tvVicinity, tvDistance, tvTime;

        public MyViewHolder(View view) {
            tvName = view.findViewById(R.id.tv_name);
            tvVicinity = view.findViewById(R.id.tv_vicinity);
            tvDistance = view.findViewById(R.id.tv_distance);
            tvTime = view.findViewById(R.id.tv_time);
        }
    }
}
