/*
 * Phone screen for one list. createIntent stores the list config's id and name and a subject id.
 * onCreatePane returns a plain CHyveListFragment when the "isUpdate" extra is true, and otherwise
 * a ListRouterFragment built from the stored id and title.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.ListConfig;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.itemlists.CHyveListFragment;

public class ItemsWithDescriptionFragmentActivity extends TabFragmentActivity {
	public static final String IS_INTENT_UPDATE = "isUpdate";
	private static final String INTENT_ARG_SUBJECT_ID = "SUBJECT_ID";
	private static final String INTENT_ARGS = "ARGS";
	private static final String INTENT_ARG_LIST_TITLE = "TITLE";
	private boolean isUpdate = false;
    
    public static Intent createIntent(Context context, ListConfig list, String subjectId) {
		Intent i = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
		i.putExtra(INTENT_ARGS, list.getId());
		i.putExtra(INTENT_ARG_LIST_TITLE, list.getName());
		i.putExtra(INTENT_ARG_SUBJECT_ID, subjectId);
		return i;
    }

	@Override
	protected Fragment onCreatePane() {
		// createIntent never sets the update flag, so its intents always take the
		// ListRouterFragment branch.
		isUpdate = getIntent().getBooleanExtra(IS_INTENT_UPDATE, false);
		return isUpdate ? new CHyveListFragment() : ListRouterFragment.createInstance(
				getIntent().getStringExtra(INTENT_ARGS), getIntent().getStringExtra(INTENT_ARG_LIST_TITLE));
	}
}
