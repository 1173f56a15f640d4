/*
 * Hosts NoteCardListFragment in a tab-based activity with an up arrow that closes it; createIntent
 * builds the intent that starts it.
 */
package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import me.welretor.activity.TabFragmentActivity;

public class NoteCardListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteCardListFragmentActivity.class);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showFragment(new NoteCardListFragment());

        // Add back ActionBar arrow
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The up arrow finishes this activity instead of navigating to a parent; any other item
        // goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
