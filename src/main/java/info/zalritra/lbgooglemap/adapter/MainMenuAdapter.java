/*
 * Shows menu entries in a RecyclerView, one row per MenuMain with a text label and an icon.
 * onCreateViewHolder inflates the row layout and caches its two views in a MainViewHolder, and
 * onBindViewHolder fills those views from the list entry at the bound position. The adapter keeps
 * the caller's list by reference, so later changes to that list only show up after the matching
 * notify call.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.MenuMain;

import java.util.ArrayList;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainViewHolder> {
    private Context context;
    private ArrayList<MenuMain> arrayList;

    public MainMenuAdapter(Context context, ArrayList<MenuMain> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the shared list; a null list passed to the constructor
        // makes this throw.
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        MenuMain main = arrayList.get(position);
        holder.tvItem.setText(main.getItemName());
        // The value from getIconName is used as a drawable resource id, so it must be the id of an
        // existing drawable.
        holder.imgItem.setImageDrawable(ContextCompat.getDrawable(context, main.getIconName()));
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the row XML's layout params apply, and attachToRoot is false
        // because RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_menu_main, viewGroup, false);
        return new MainViewHolder(v);
    }

    /**
     * Inner class that looks up the row's views once at creation, so each bind only sets values.
     */
    class MainViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItem;
        private ImageView imgItem;

        public MainViewHolder(View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.tv_item);
            imgItem = itemView.findViewById(R.id.img_item);
        }
    }
}
