/*
 * Supplies TypeMap rows, each a name and an icon, to an AdapterView through BaseAdapter. getView
 * inflates a new row on every call and ignores the recycled view it is given. The holder stored
 * with setTag is therefore built fresh each time and never read back.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.TypeMap;

import java.util.ArrayList;

public class TypeMapAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TypeMap> typeMaps;

    public TypeMapAdapter(Context context, ArrayList<TypeMap> typeMaps) {
        this.context = context;
        this.typeMaps = typeMaps;
    }
    @Override
    public int getCount() {
        return typeMaps.size();
    }

    @Override
    public TypeMap getItem(int i) {
        return typeMaps.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids do not stay with an item if the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The incoming view is replaced by a new inflation; the parent is passed for layout params
        // and attachToRoot is false because the AdapterView adds the row itself.
        view = LayoutInflater.from(context).inflate(R.layout.row_near_places, viewGroup, false);
        MyViewHolder holder = new MyViewHolder(view);
        view.setTag(holder);
        // binding data
        final TypeMap typeMap = typeMaps.get(i);
        holder.tvName.setText(typeMap.getName());
        // The value from getImageIcon is used as a drawable resource id.
        holder.imgIcon.setImageResource(typeMap.getImageIcon());
        return view;
    }

    class MyViewHolder {
        private TextView tvName;
        private ImageView imgIcon;

        public MyViewHolder(View view) {
            tvName = view.findViewById(R.id.tv_name);
            imgIcon = view.findViewById(R.id.img_icon);
        }
    }
}
