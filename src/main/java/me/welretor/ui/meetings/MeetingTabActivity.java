/*
 * Tab activity whose single pane is a MeetingListFragment.
 */
package me.welretor.ui.meetings;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class MeetingTabActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new MeetingListFragment();
    }
}
