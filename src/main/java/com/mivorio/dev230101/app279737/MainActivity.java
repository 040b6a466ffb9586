/*
 * Shows the four sublink strings as cells of a RecyclerView, and a tap maps the cell's position to
 * one Market class and calls its runIntent with this activity. The adapter is set once in
 * onCreate, while the layout manager is replaced on every onResume. The options menu holds one
 * item, and selecting any item starts SettingsActivity.
 */
package com.mivorio.dev230101.app279737;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The launcher: a grid of the store links, one cell for each Market class.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The order must match the cases of openLink: index 0 opens Market226305, index 3 opens
     * Market226308; a position with no case does nothing on tap.
     */
    private static final int[] SUBLINKS = {
            R.string.Market226305_sublink, R.string.Market226306_sublink,
            R.string.Market226307_sublink, R.string.Market226308_sublink
    };

    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept in a field for onResume, which always runs after onCreate.
        list = findViewById(R.id.list);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the
                // inflated root is a TextView, which onBindViewHolder casts.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(
                        android.R.layout.simple_list_item_1, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(SUBLINKS[position]);
                // The position is read when the click happens, not when the cell is bound, so a
                // recycled holder opens its current cell; NO_POSITION matches no case in openLink.
                holder.itemView.setOnClickListener(view -> openLink(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return SUBLINKS.length;
            }
        });
    }

    /** A new layout manager each time, so that a changed setting shows on return. */
    @Override
    protected void onResume() {
        super.onResume();
        list.setLayoutManager(new ColumnGridLayoutManager(this, 2));
    }

    private void openLink(int position) {
        // No default case: any position other than 0 to 3 opens nothing.
        switch (position) {
            case 0: new Market226305().runIntent(this); break;
            case 1: new Market226306().runIntent(this); break;
            case 2: new Market226307().runIntent(this); break;
            case 3: new Market226308().runIntent(this); break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is checked, because the menu holds only the settings item.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
