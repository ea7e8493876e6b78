/*
 * Shows a list of AutoComplete entries in a RecyclerView, each row with the entry's name beside a
 * round coloured icon. onCreateViewHolder inflates the row layout, and MyViewHolder caches the
 * text and icon views once per row. onBindViewHolder then fills those cached views from the list
 * the caller passed in, reading it by position.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.AutoComplete;

import java.util.ArrayList;
import java.util.Random;

public class AutoCompleteAdapter extends RecyclerView.Adapter<AutoCompleteAdapter.MyViewHolder> {
    /**
     * The caller's own list reference is kept, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    private ArrayList<AutoComplete> arrAutoComple;
    private Context context;

    public AutoCompleteAdapter(Context context,ArrayList<AutoComplete> arrAutoComple) {
        this.arrAutoComple = arrAutoComple;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return arrAutoComple.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AutoComplete autoComplete = arrAutoComple.get(position);

        holder.autoCompleteText.setText(autoComplete.getName());

        String[] colors = context.getResources().getStringArray(R.array.colors);

        // A colour is picked at random on every bind, so a row can show a different colour after
        // it scrolls away and is bound again.
        String color = colors[new Random().nextInt(colors.length)];
        // The cast requires the icon's background to be a GradientDrawable. mutate() gives this
        // view its own drawable state, so recolouring it leaves other icons that share the same
        // background resource unchanged.
        GradientDrawable drawable = (GradientDrawable) holder.imgIcon.getBackground().mutate();
        // Color.parseColor throws IllegalArgumentException if an entry in the colors array is not
        // a colour string it understands.
        drawable.setColor(Color.parseColor(color));
        drawable.setShape(GradientDrawable.OVAL);

        // setBackground exists only from API 16 (Jelly Bean), so older devices go through
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.imgIcon.setBackgroundDrawable(drawable);
        } else {
            holder.imgIcon.setBackground(drawable);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.autocomplete_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView autoCompleteText;
        private ImageView imgIcon;

        public MyViewHolder(View view) {
            super(view);
            autoCompleteText = view.findViewById(R.id.autocompleteText);
            imgIcon = view.findViewById(R.id.img_icon);
        }
    }
}
