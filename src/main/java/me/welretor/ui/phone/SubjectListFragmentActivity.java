/*
 * Phone screen whose only pane is a new SubjectListFragment, created without arguments.
 */
package me.welretor.ui.phone;

import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.itemlists.SubjectListFragment;

public class SubjectListFragmentActivity extends TabFragmentActivity {

    @Override
    protected Fragment onCreatePane() {
        return new SubjectListFragment();
    }

}
