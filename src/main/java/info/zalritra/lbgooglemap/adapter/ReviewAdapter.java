/*
 * Binds Review objects to rows that show the author name, language, the time text as given, the
 * message, a star rating, a formatted absolute date and an avatar loaded with Picasso. A single
 * SimpleDateFormat is built in the constructor and reused on every bind. Views are found once per
 * inflated row in ReviewHolder, and onBindViewHolder only sets values.
 */
package info.zalritra.lbgooglemap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.entity.Review;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {
    private Context context;
    private ArrayList<Review> reviews;
    private SimpleDateFormat simpleDateFormat;

    public ReviewAdapter(Context context, ArrayList<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
        // The pattern gives an abbreviated month, a two-digit day, a space and comma, a four-digit
        // year, then a quoted literal space and 24-hour hours, minutes and seconds. No locale is
        // passed, so month names follow the device's default locale.
        simpleDateFormat = new SimpleDateFormat("MMM dd ,yyyy' 'HH:mm:ss");
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(ReviewHolder holder, int position) {
        Review review = reviews.get(position);
        holder.tvAuthorName.setText(review.getName());
        holder.tvLanguage.setText(review.getLanguage());
        holder.tvTime.setText(review.getTime());
        holder.tvMessageText.setText(review.getMessageText());
        holder.ratingBar.setRating(review.getNumberRating());
        // timestamp is in seconds
        Date date = new Date((long) review.getTimeStamp() * 1000);
        holder.tvAtTime.setText(simpleDateFormat.format(date));
        // The logo placeholder shows until the image loads, and the result is scaled to 80 by 80
        // pixels. When a recycled holder is bound again, Picasso drops the earlier request for the
        // same ImageView, so a late image does not land in the wrong row.
        Picasso.with(context).load(review.getUrl())
                .placeholder(R.mipmap.logo)
                .resize(80,80)
                .into(holder.imgReview);
    }

    @Override
    public ReviewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_reviews, viewGroup, false);
        return new ReviewHolder(v);
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter.
     */
    static class ReviewHolder extends RecyclerView.ViewHolder {
        private TextView tvAuthorName, tvLanguage, tvTime, tvAtTime, tvMessageText;
        private ImageView imgReview;
        private RatingBar ratingBar;

        public ReviewHolder(View itemView) {
            super(itemView);
            tvAuthorName = itemView.findViewById(R.id.tv_author_name);
            tvLanguage = itemView.findViewById(R.id.tv_language);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvAtTime = itemView.findViewById(R.id.tv_at_time);
            tvMessageText = itemView.findViewById(R.id.tv_message_text);
            imgReview = itemView.findViewById(R.id.img_review);
            ratingBar = itemView.findViewById(R.id.rating_star);
        }
    }
}
