/*
 * Hosts ScannedUserListFragment in the tab fragment container and passes the launching intent's
 * extras through as its arguments. It hides the inherited toolbar because the fragment installs
 * its own toolbar as the action bar.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

public class ScannedUserListActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ScannedUserListActivity.class);
    }

    /**
     * Both values travel as strings under the fragment's argument keys, which the fragment reads
     * back in onCreateView.
     */
    public static Intent createIntent(Context context, String sessionID, String scanCount) {
        Intent intent = new Intent(context, ScannedUserListActivity.class);
        intent.putExtra(ScannedUserListFragment.ARGS_ATTENDEE_SCAN_SESSION_ID, sessionID);
        intent.putExtra(ScannedUserListFragment.ARGS_ATTENDEE_SCAN_COUNT, scanCount);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Hidden so only the fragment's scan_toolbar is shown, since the fragment sets that as the
        // support action bar on resume.
        toolbar.setVisibility(View.GONE);

        // Extras are null when started through the no-argument createIntent, so the fragment then
        // gets no session id or count.
        Bundle args = getIntent().getExtras();
        Fragment f = ScannedUserListFragment.createFragment();
        f.setArguments(args);
        showFragment(f);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The fragment enables the home-as-up arrow; pressing it closes this screen.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
