/*
 * Shows autocomplete suggestions as rows with the suggestion name in black and a round icon
 * background filled with a color picked at random from the colors string array. The array is read
 * once in the constructor. Each bind picks a new entry, so a row's color is not tied to its
 * position and can change when the row is scrolled out and back in.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.AutoComplete;

import java.util.ArrayList;
import java.util.Random;

public class SearchAdressAdapter extends RecyclerView.Adapter<SearchAdressAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<AutoComplete> arrayList;
    private String[] arrColors;


    public SearchAdressAdapter(Context context, ArrayList<AutoComplete> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Every entry must be a string that Color.parseColor accepts, such as a "#RRGGBB" value,
        // and the array must not be empty, since nextInt throws for a bound of zero.
        arrColors  = context.getResources().getStringArray(R.array.colors);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AutoComplete auto = arrayList.get(position);
        holder.tvName.setText(auto.getName());
        holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.black));
        // A new Random is made on every bind, so the chosen color carries over nothing from
        // earlier binds of the same item.
        Random random = new Random();
        String color = arrColors[random.nextInt(arrColors.length)];
        // The row background must be a GradientDrawable or the cast throws. mutate gives this view
        // its own drawable state, so changing the color here does not recolor other rows that
        // share the same background resource.
        GradientDrawable drawable = (GradientDrawable) holder.imgIcon.getBackground().mutate();
        drawable.setColor(Color.parseColor(color));
        drawable.setShape(GradientDrawable.OVAL);
        // Sets the mutated drawable back as the icon background, with the oval shape applied.
        ViewCompat.setBackground(holder.imgIcon, drawable);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
       View v = LayoutInflater.from(viewGroup.getContext())
               .inflate(R.layout.autocomplete_list_item, viewGroup, false);
        return new MyViewHolder(v);
    }

    /**
     * Inner class, because the constructor reads the adapter's context to tint the arrow icon.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView imgIcon, imgNext;
        private ArrayList<AutoComplete> arrayList;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.autocompleteText);
            imgIcon = itemView.findViewById(R.id.img_icon);
            imgNext = itemView.findViewById(R.id.img_next_item);
            // The arrow tint and its 70 percent opacity are the same for every row, so they are
            // set once when the holder is created and not on each bind.
            imgNext.setColorFilter(ContextCompat.getColor(context, R.color.black));
            imgNext.setAlpha(0.70f);
        }
    }
}
