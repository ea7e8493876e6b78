/*
 * Lists every stored history entry and lets a tap start navigation to it. The entries are read
 * once from DatabaseAdapter in onCreate and passed to HistoryAdapter. A RecyclerItemClickListener
 * maps each tap's position back to the same list, and the toolbar's up arrow closes the screen.
 */
package info.zalritra.lbgooglemap.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.adapter.HistoryAdapter;
import info.zalritra.lbgooglemap.autocomplete.RecyclerItemClickListener;
import info.zalritra.lbgooglemap.entity.History2;

import java.util.ArrayList;

/**
 * The whole history, newest first. A tap navigates to the entry with the Maps app, as the start
 * screen's list does.
 */
public class HistoryActivity extends AppCompatActivity {
    /**
     * The same list the adapter shows, so a tapped position indexes the entry that is on screen.
     */
    private ArrayList<History2> histories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once here, so entries added while this screen is open show up only when it is
        // opened again.
        histories = new DatabaseAdapter(this).getListHistory();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HistoryAdapter(this, histories));
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The entry's name goes into the URI without encoding and serves as the
                        // navigation destination.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + histories.get(position).getName());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // Limiting the intent to the Maps app package opens navigation there
                        // rather than in whichever app claims the URI.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        // When the Maps app is missing, resolveActivity gives null and the tap
                        // does nothing.
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                    }
                })
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
