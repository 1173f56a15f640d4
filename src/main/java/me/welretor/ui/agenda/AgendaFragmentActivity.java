package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.BaseFragment;

/**
 * The agenda of the sessions under a parent session (the "view all" of a session's sub-sessions), titled
 * with the parent's name.
 */
public class AgendaFragmentActivity extends TabFragmentActivity {

    /**
     * The list id goes under ARGS and the parent's name becomes the title. onCreatePane reads the
     * same three keys back.
     */
    public static Intent createIntent(Context context, String listId, String parentItemId, String parentName) {
        Intent intent = new Intent(context, AgendaFragmentActivity.class);
        intent.putExtra(BaseFragment.ARGS, listId);
        intent.putExtra(AgendaViewFragment.PARENT_ID, parentItemId);
        intent.putExtra(BaseFragment.TITLE_KEY, parentName);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Intent intent = getIntent();
        // The argument order is list id, title, then parent id.
        return AgendaViewFragment.createInstance(intent.getStringExtra(BaseFragment.ARGS),
                intent.getStringExtra(BaseFragment.TITLE_KEY), intent.getStringExtra(AgendaViewFragment.PARENT_ID));
    }
}
