/*
 * Walks the user through one survey's questions, one question per page. A CursorLoader loads the
 * questions in display order. onLoadFinished builds a PagerAdapter that creates every question
 * fragment up front, then jumps to the first unanswered question. Each selected page that is
 * already answered calls nextPage, which either moves forward or, past the last page, marks the
 * survey complete and replaces this screen with SurveyFinishedFragmentActivity. hideViewPager
 * tears the adapter down through ViewPagerCallbacks.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.model.Survey;
import me.welretor.model.SurveyQuestion;
import me.welretor.tasks.UpdateSurveyTask;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CustomViewPager;
import me.welretor.views.UnderlinePageIndicator;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity for the ViewPager
 */
public class SurveyPagerFragmentActivity extends TabFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, ViewPagerCallbacks
{
	public static final String SURVEY = "survey";
	public static final String ITEM_ID = "itemId";
	public static final int SURVEY_QUESTIONS_LOADER = 0;
	
	
	private CustomViewPager mViewPager;
	private UnderlinePageIndicator mPagerIndicator;
	private Survey mSurvey;
	private String mItemId;
	/**
	 * Set only through the four-argument createIntent; it is passed to every question fragment and
	 * may be null.
	 */
	private String mActivityId;
	
	public static Intent createIntent(Context context, Survey survey){
		Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
		intent.putExtra(SurveyPagerFragmentActivity.SURVEY, survey);
		return intent;
	}
	
	public static Intent createIntent(Context context, Survey survey, String itemId, String activityId){
		Intent intent = new Intent(context, SurveyPagerFragmentActivity.class);
		intent.putExtra(SurveyPagerFragmentActivity.SURVEY, survey);
		intent.putExtra(SurveyPagerFragmentActivity.ITEM_ID, itemId);
		// The activity id uses a literal "activity_id" key, which onCreate reads back with the
		// same literal.
		intent.putExtra("activity_id", activityId);
		return intent;
	}
	
	public void nextPage(){
		int currentPageIndex = mViewPager.getCurrentItem();
		// If this was not the last page
		if(currentPageIndex + 1 < mViewPager.getAdapter().getCount()){
			// Go to next item. Adapter should handle looking for unanswered questions
			mViewPager.setCurrentItem(currentPageIndex + 1, true);
		}
		else{
			// Set the survey to completed both locally and remotely.
			mSurvey.setCompletedByCurrentUser(true);
			// The survey is marked complete locally before this call, so the finished screen gets
			// the updated object. That screen opens only when UpdateSurveyTask reports back, and
			// finish() then removes the pager from the back stack.
			UpdateSurveyTask.completeSurvey(mSurvey.getId(), mItemId, new UpdateSurveyTask.SurveyUpdatedCallback(){
				@Override
				public void surveyUpdated(){
					Intent intent = SurveyFinishedFragmentActivity.createIntent(SurveyPagerFragmentActivity.this, mSurvey);
					startActivity(intent);

					finish();
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The empty single-pane layout is added to root_container before the pager and indicator
		// are looked up.
		FrameLayout mContentFrame = (FrameLayout) findViewById(R.id.root_container);
		View view = getLayoutInflater().inflate(R.layout.activity_singlepane_empty, null);
		mContentFrame.addView(view);
		
		mSurvey = (Survey) getIntent().getSerializableExtra(SURVEY);
		mItemId = getIntent().getStringExtra(ITEM_ID);
		mActivityId = getIntent().getStringExtra("activity_id");
		
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setVisibility(View.VISIBLE);
		mViewPager.setSwipeEnabled(false);
		mPagerIndicator = (UnderlinePageIndicator) findViewById(R.id.pager_indicator);
		mPagerIndicator.setVisibility(View.VISIBLE);
		
		// The indicator takes the brand colour that UIUtils derives from the stored primary colour
		// and action_bar_background.
		int brandColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(this), R.color.action_bar_background, this);
		mPagerIndicator.setBackgroundColor(brandColor);
		// restartLoader drops any existing loader with this id, so the questions are always
		// queried fresh.
		getSupportLoaderManager().restartLoader(SURVEY_QUESTIONS_LOADER, null, this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(mSurvey != null){
			// A view metric with the survey id is sent on every resume, but only when a survey was
			// passed in.
			MetricBuilder.create().setMetricType("view").setIdentifier("survey").addMetadata("SurveyId", mSurvey.getId()).track();
		}
		
	}
	
	private class PagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
	{
		private SurveyPagerFragmentActivity mActivity;
		private ViewPager mViewPager;
		private Cursor mCursor;
		private List<Fragment> mFragments;
		
		/**
		 * All fragments are built here, which moves the cursor past the last row. The title then
		 * uses the total count, as in 1 of N.
		 */
		public PagerAdapter(ViewPager viewPager, Cursor cursor){
			super(getSupportFragmentManager());
			this.mActivity = SurveyPagerFragmentActivity.this;
			this.mViewPager = viewPager;
			this.mCursor = cursor;
			this.mFragments = new ArrayList<Fragment>();
			createFragments();
			// Set the title on the action bar
			String title = getString(R.string.question) + "1 " + getString(R.string.of) + " " + mCursor.getCount();
			setFlockActionBarTitle(title);
		}
		
		/**
		 * Closes the cursor, then removes every fragment in one transaction. notifyDataSetChanged
		 * follows, and since getCount now returns 0 the pager shows no pages. A second call does
		 * nothing because the cursor is already null.
		 */
		public void close(){
			if(mCursor != null){
				mCursor.close();
				mCursor = null;
				FragmentTransaction f = getSupportFragmentManager().beginTransaction();
				for(Fragment frag : mFragments){
					f.remove(frag);
				}
				f.commit();
				mFragments.clear();
				notifyDataSetChanged();
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			mCursor.moveToPosition(position);
			// Column 4 is used as the question id, the same column onLoadFinished reads.
			String questionId = mCursor.getString(4);
			boolean answered = StateManager.isSurveyQuestionAnswered(questionId, mItemId);
			
			// If the next page in the ViewPager is a question, and it is already answered, then
			// skip it (possibly recursively) until an unanswered question is found.
			if(answered){
				// nextPage selects the following page, which calls onPageSelected again, so a run
				// of answered questions is skipped in turn. An answered last question completes
				// the survey.
				mActivity.nextPage();
			}
			String title = getString(R.string.question) + " " + (position +1) + " " + getString(R.string.of) + " " + mCursor.getCount();
			setFlockActionBarTitle(title);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the prebuilt fragment, so positions map one to one onto cursor rows.
			return mFragments.get(position);
		}

		@Override
		public int getCount()
		{
			// Returns 0 once close() has run or the cursor was closed, so the pager never asks for
			// a missing fragment.
			return (mCursor == null || mCursor.isClosed()) ? 0 : mCursor.getCount();
		}

		private void createFragments()
		{
			if(mCursor.moveToFirst()){
				while(!mCursor.isAfterLast()){
					Fragment fragment = createFragment(mCursor.getPosition());
					mFragments.add(fragment);
					mCursor.moveToNext();
				}
			}
		}
		private Fragment createFragment(int position){
			mCursor.moveToPosition(position);
			SurveyQuestion question = new SurveyQuestion(mCursor);
			Fragment fragment = null;
			// Type 1 gives free response and type 2 multiple choice; any other type leaves the
			// fragment null. With an item id, the item-specific overload is used.
			switch(question.getType()){
			case 1: // free response
				if(StringUtils.isNotBlank(mItemId)){
					fragment = FreeResponseSurveyQuestionFragment.createFragment(question, mItemId, mActivityId);
				}
				else{
					fragment = FreeResponseSurveyQuestionFragment.createFragment(question, mActivityId);
				}
				break;
			case 2: // multiple choice
				if(StringUtils.isNotBlank(mItemId)){
					fragment = MultipleChoiceSurveyQuestionFragment.createFragment(question, mItemId, mActivityId);
				}
				else{
					fragment = MultipleChoiceSurveyQuestionFragment.createFragment(question, mActivityId);
				}
				break;
			}
			return fragment;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int cursorId, Bundle args)
	{
		// Reads mSurvey, which onCreate sets from the intent before starting the loader.
		Uri surveyQuestionsUri = SurveyQuestionsTable.buildQuestionsForSurveyUri(mSurvey.getId());
		return new CursorLoader(this, 
				surveyQuestionsUri, 
				UtilCursor.ISurveyQuestionsQuery.PROJECTION, 
				null, 
				null, 
				"survey_display_order");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		PagerAdapter adapter = new PagerAdapter(mViewPager, cursor);
		mViewPager.setAdapter(adapter);
		mPagerIndicator.setViewPager(mViewPager);
		// The page-change listener goes on the indicator, not the pager, so page selections reach
		// the adapter through the indicator.
		mPagerIndicator.setOnPageChangeListener(adapter);
		
		// Move to the first unanswered question
		if(!cursor.moveToFirst()){
			// With no questions, the pager stays empty and the title is left unchanged.
			return;
		}
		boolean answered = false;
		// Stops on the first unanswered row. For example, if questions 0 and 1 are answered, it
		// stops at 2 and the title reads 3 of 3. If every question is answered, the final
		// moveToNext leaves the cursor after the last row, so position equals the count.
		do{
			String questionId = cursor.getString(4);
			answered = StateManager.isSurveyQuestionAnswered(questionId, mItemId);
		}
		while(answered && cursor.moveToNext());
		
		int position = cursor.getPosition();
		mPagerIndicator.setCurrentItem(position);
		String title = getString(R.string.question_n_of_n, position+1, cursor.getCount());
		setFlockActionBarTitle(title);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
	}
	
	@Override
	public void hideViewPager(){
		if(mViewPager != null){
			// The cast assumes onLoadFinished has already set a PagerAdapter on the pager.
			PagerAdapter adapter = (PagerAdapter) mViewPager.getAdapter();
			adapter.close();
			mViewPager.setVisibility(View.GONE);
			mViewPager.removeAllViews();
			mPagerIndicator.setVisibility(View.GONE);
		}
	}
}
