/*
 * Shows saved History records in a vertical RecyclerView under a toolbar with an up button.
 * onCreate sets the layout first, then initView finds views in it, reads the whole list once from
 * DatabaseAdapter.getHistory and hands it to HistoryOrignAdapter. Tapping home closes the screen.
 */
package info.zalritra.lbgooglemap.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.zalritra.lbgooglemap.R;
import info.zalritra.lbgooglemap.adapter.DatabaseAdapter;
import info.zalritra.lbgooglemap.adapter.HistoryOrignAdapter;
import info.zalritra.lbgooglemap.entity.History;

import java.util.ArrayList;

public class HistoryMyLocationActivity extends AppCompatActivity {
    private RecyclerView recyclerHistory;
    private Toolbar toolbar;
    private HistoryOrignAdapter adapter;
    private DatabaseAdapter dbAdapter;
    private ArrayList<History> histories;

    private void initView() {
        recyclerHistory = findViewById(R.id.recycler_view);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbAdapter = new DatabaseAdapter(this);
        // The list is loaded once while the screen is built, and nothing here reloads it, so rows
        // change only when the activity is recreated.
        histories = dbAdapter.getHistory();
        adapter = new HistoryOrignAdapter(this, this,histories);
        recyclerHistory.setHasFixedSize(true);
        recyclerHistory.setLayoutManager(new LinearLayoutManager(this));
        recyclerHistory.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView, because every findViewById there looks in this
        // layout and would return null otherwise.
        setContentView(R.layout.activity_history);
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
