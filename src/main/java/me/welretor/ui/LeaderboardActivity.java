package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * A container {@link android.app.Activity} for the user leader board {@link Fragment}.
 *
 * @see LeaderBoardFragment
 */
public class LeaderboardActivity extends TabFragmentActivity {

    /**
     * Starts the leaderboard screen. No extras are needed.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, LeaderboardActivity.class);
    }

    /**
     * A new fragment with no arguments, which loads the full leaderboard.
     */
    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new LeaderBoardFragment();
        return fragment;
    }
}
