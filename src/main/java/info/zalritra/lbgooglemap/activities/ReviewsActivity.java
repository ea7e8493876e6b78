/*
 * Lists the Review objects passed in through the intent and opens a detail dialog when a row is
 * tapped. onCreate reads the serialized list from the extras, gives it to ReviewAdapter for the
 * RecyclerView, and attaches a RecyclerItemClickListener whose positions index into the same list.
 * The dialog fills its views from that Review, loads the picture with Picasso and closes from its
 * own close icon.
 */
package info.zalritra.lbgooglemap.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.ReviewAdapter;
import info.zalritra.lbgooglemap.autocomplete.RecyclerItemClickListener;
import info.zalritra.lbgooglemap.entity.Review;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReviewsActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ReviewAdapter adapter;
    private ArrayList<Review> reviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, no list or adapter is created and the screen shows only the toolbar. Any
        // exception during setup, such as a failed cast, is swallowed with the same result.
        if (bundle != null) {
            try {
                reviews = (ArrayList<Review>) bundle.getSerializable("EXTRA_REVIEWS");
                recyclerView = findViewById(R.id.recycler_view);
                recyclerView.setHasFixedSize(true);
                adapter = new ReviewAdapter(this, reviews);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position is the row position reported by the touch listener. Because the
                        // adapter shows this same list, it indexes the tapped Review directly.
                        Review reviewsModel = reviews.get(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReviewsActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.dialog_select_review, null);
                        builder.setView(dialogView);
                        TextView tvName = (TextView) dialogView.findViewById(R.id.tv_name);

                        ImageView imgReview = (ImageView) dialogView.findViewById(R.id.img_review);
                        TextView tvTime = (TextView) dialogView.findViewById(R.id.tv_time);
                        TextView tvAtTime = (TextView) dialogView.findViewById(R.id.tv_at_time);
                        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.rating_star);
                        TextView tvMessageText = (TextView) dialogView.findViewById(R.id.tv_message_text);
                        tvName.setText(reviewsModel.getName());
                        // The logo mipmap shows until Picasso finishes loading the reviewer image
                        // from getUrl.
                        RequestCreator load = Picasso.with(getApplicationContext()).load(reviewsModel.getUrl());
                        load.placeholder(R.mipmap.logo);
                        load.into(imgReview);
                        ratingBar.setRating(reviewsModel.getNumberRating());
                        // getTimeStamp is in seconds since the epoch. The result is formatted in
                        // the default time zone.
                        Date time = new java.util.Date(reviewsModel.getTimeStamp() * 1000);
                        // Example: a timestamp of 0 gives 01/01/1970 00:00:00 in UTC, and other
                        // time zones shift the hour. HH is 24-hour time and the quoted space is a
                        // literal separator.
                        tvAtTime.setText(new SimpleDateFormat("MM/dd/yyyy' 'HH:mm:ss").format(time));
                        // tvTime shows getTime as stored, next to the formatted timestamp.
                        tvTime.setText(reviewsModel.getTime());
                        tvMessageText.setText(reviewsModel.getMessageText());
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        // The close icon is looked up in the inflated view, so its listener works
                        // after the dialog is shown. It dismisses only this dialog instance.
                        ImageView close = (ImageView) dialogView.findViewById(R.id.img_close);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                    }
                }));
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, and other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);

    }
}
