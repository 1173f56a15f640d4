/*
 * Shows the agenda of one list: createIntent stores the list id under BaseFragment.ARGS, and
 * onCreatePane reads it back to build an AgendaViewFragment, with null as its second argument.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.agenda.AgendaViewFragment;

/**
 * The agenda of a list (route dd://agenda/&lt;listId&gt;).
 */
public class AgendaListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String listId) {
        Intent intent = new Intent(context, AgendaListFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, listId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return AgendaViewFragment.createInstance(getIntent().getStringExtra(BaseFragment.ARGS), null);
    }
}
