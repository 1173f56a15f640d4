/*
 * Hosts the surveys-to-complete list, built from an intent that callers get from createIntent.
 * onCreate sets the container layout and, when an action bar exists, shows the home-as-up control.
 * Selecting home simply finishes the activity.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.SurveyToComplete;

public class SurveysToCompleteListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, ArrayList<SurveyToComplete> list) {
        Intent result = new Intent(context, SurveysToCompleteListFragmentActivity.class);
        // ArrayList takes the Serializable overload of putExtra, and the fragment reads the list
        // back with getSerializableExtra under the same key.
        result.putExtra(SurveysToCompleteListFragment.SURVEYS_LIST_KEY, list);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveys_to_complete_list_fragment_container);

        if(getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
