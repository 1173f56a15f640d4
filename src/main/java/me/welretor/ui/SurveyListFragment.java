/*
 * Lists surveys in two sections, incomplete first and completed second, optionally limited to the
 * surveys of one item. The item id travels in the fragment arguments and is read twice: once by
 * createCursorLoader to choose the content URI, and again by onItemSelection to choose which
 * screen to open. getViewImpl draws each row from the same cursor. Completed rows are greyed out
 * and consume their own touches, so only incomplete surveys can be opened.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * List of all surveys, optionally restricted to the surveys of one item.
 */
public class SurveyListFragment extends AbstractListView {
	/**
	 * Argument key for the item id; SurveyListFragmentActivity uses the same "itemId" value for
	 * its intent extra.
	 */
	public static final String ITEM_ID = "itemId";
	
	public static SurveyListFragment createFragment(){
		// Stores a null item id, which isNotBlank rejects, so the loader queries every survey.
		return createFragment(null);
	}
	
	public static SurveyListFragment createFragment(String itemId){
		SurveyListFragment f = new SurveyListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ITEM_ID, itemId);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public String getViewTrackerConstant() {
		return "surveys";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after super.onResume on every resume; triggerDataSync is empty in this class, so
		// nothing is synced here.
		triggerDataSync();
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void getIntentArgs() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    setFlockActionBarTitle(getString(R.string.surveys));
	}
	
	@Override
	protected int getLoaderIdentifier() {
		return 0;
	}

	@Override
	protected void triggerDataSync() {
	}
	
	@Override
	protected CustomCursorAdapter createCursorAdapter() {
	    return new SectionedCursorAdapter(getActivity(), getCursor(), getGroupColumn());
	}
	
	@Override
	protected String getEmptyViewText(){
	    return getString(R.string.no_surveys_have_been_created_yet_);
	}
	
	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
	    // If the adapter is not a CustomCursorAdapter, the position stays 0 and the first cursor
	    // row is used.
	    int actualPosition = 0;
	    if (getAbstractAdapter() instanceof CustomCursorAdapter) {
	        CustomCursorAdapter adapter = (CustomCursorAdapter) getAbstractAdapter();
	        // The adapter translates the list position into a cursor row, since the list position
	        // also counts section headers.
	        actualPosition = adapter.getPositionInAdaptor(position);
	    }
	    
	    Cursor c = getAbstractAdapter().getCursor();
        c.moveToPosition(actualPosition);
	    Survey survey = new Survey(c);

	    // Completed surveys open nothing; with an item id, both target screens get the id and a
	    // null activity id.
	    if(!survey.isCompletedByCurrentUser()){
	    	Intent intent = null;
			String itemId = getArguments().getString(ITEM_ID);
			// A blank item id, as well as a null one, takes the plain overloads that carry only
			// the survey.
			if(StringUtils.isNotBlank(itemId)){
				if(survey.isStarted()){
					intent = SurveyPagerFragmentActivity.createIntent(getActivity(), survey, itemId, null);
				}
				else{
					intent = StartSurveyFragmentActivity.createIntent(getActivity(), survey, itemId, null);
				}
			}
			else{
				if(survey.isStarted()){
				    intent = SurveyPagerFragmentActivity.createIntent(getActivity(), survey);
				}
				else{
				    intent = StartSurveyFragmentActivity.createIntent(getActivity(), survey);
				}
			}
		    startActivity(intent);
	    }
	}
	
	@Override
	protected int getGroupColumn() {
		// column holding the "complete" flag
		return 2;
	}
	
	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		Uri baseUri = null;
		String itemId = getArguments().getString(ITEM_ID);
		if(StringUtils.isNotBlank(itemId)){
			// With an item id, the query is limited to that item's surveys; otherwise the full
			// survey table is used.
			baseUri = SurveyTable.buildSurveysForItemIdUri(itemId);
		}
		else{
			baseUri = SurveyTable.CONTENT_URI;
		}
		// The sort order puts incomplete surveys (complete = 0) before completed ones, then
		// started before unstarted, then sorts by name with the localized collation. This keeps
		// the rows grouped to match the sections that getGroupColumn defines.
		return new CursorLoader(getActivity(), 
				baseUri, 
				UtilCursor.ISurveysQuery.PROJECTION, 
				null, 
				null, 
				"survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
	}
	
	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		Survey survey = new Survey(cursor);

		TextView surveyName = (TextView) view.findViewById(R.id.survey_name);
		surveyName.setText(survey.getName());
		
		TextView surveyDescription = (TextView) view.findViewById(R.id.survey_description);
		// isEmpty treats null and "" alike, so rows with no description hide the view rather than
		// show an empty line.
		if(StringUtils.isEmpty(survey.getDescription())){
			surveyDescription.setVisibility(View.GONE);
		}
		else{
			// Visibility is reset in both branches because recycled row views can carry state left
			// over from an earlier row.
			surveyDescription.setVisibility(View.VISIBLE);
			surveyDescription.setText(survey.getDescription());
		}
		
		if(!survey.isCompletedByCurrentUser()){
			ImageView surveyStarted = (ImageView) view.findViewById(R.id.survey_complete_icon);
			surveyStarted.setVisibility(View.VISIBLE);
			// The icon tint comes from UIUtils, which is given the stored primary colour and
			// action_bar_background; started and not-started surveys get different icons.
			int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(getActivity()), R.color.action_bar_background, getActivity());
			
			if(survey.isStarted()){
				Drawable drawable = UIUtils.colorImageDrawables(R.drawable.ic_started, getActivity(), brandColor);
				surveyStarted.setImageDrawable(drawable);
			}
			else{
				Drawable drawable = UIUtils.colorImageDrawables(R.drawable.ic_not_started, getActivity(), brandColor);
				surveyStarted.setImageDrawable(drawable);
			}
			surveyName.setTextColor(getResources().getColor(android.R.color.black));
			surveyDescription.setTextColor(getResources().getColor(android.R.color.black));
			
			// Returning false leaves the touch to the list, so a tap still reaches
			// onItemSelection.
			view.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent m){
					return false;
				}
			});
		}
		else{
			ImageView surveyCompleted = (ImageView) view.findViewById(R.id.survey_complete_icon);
			surveyCompleted.setVisibility(View.GONE);
			surveyName.setTextColor(getResources().getColor(R.color.grey_color));
			surveyDescription.setTextColor(getResources().getColor(R.color.gray_text_color));
			
			// Returning true consumes every touch on a completed row, so the list never registers
			// a click on it.
			view.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View v, MotionEvent m){
					return true;
				}
			});
		}
	}
	
	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return getActivity().getLayoutInflater().inflate(R.layout.survey_list_item, parent, false);
	}

	private class SectionedCursorAdapter extends CustomCursorAdapter{
	    public SectionedCursorAdapter(Context context, Cursor c, int groupColumnIndex) {
	        super(context, c, groupColumnIndex);
	    }
	    
	    @Override
	    public String getGroupCustomFormat(Object groupValue){
	        String groupName = null;
	        if(((String)groupValue).equals("1")){
	            groupName = getString(R.string.completed_surveys);
	        } else {
	            groupName = getString(R.string.incomplete_surveys);
	        }
	        return groupName;
	    }
	}
	
	@Override
	protected void goSearch() {
	}

	@Override
	protected boolean isRefreshButtonVisible() {
		return false;
	}

	@Override
	public boolean isSectionEnabled() {
		return true;
	}
}
