/*
 * Shows one item's ratings as a list of review cards, under a header card that summarizes the
 * count and average rating. The item travels as a serialized argument. createCursorLoader queries
 * that item's ratings, newest first, and newViewImpl and getViewImpl inflate and bind each row as
 * a ReviewCardView. onLoadFinished walks the same cursor again to total the ratings for the
 * header. Each onResume asks ServerApi for the item's ratings, using the base class's receiver, so
 * the local table can be refreshed.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.ReviewCardView;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.UtilCursor;

public class RatingListFragment extends AbstractListView{

	/**
	 * Key for the Item in this fragment's arguments, in its saved state and in
	 * RatingListFragmentActivity's intent extras.
	 */
	public static final String ITEM="item";
	private Item mItem;
	private RatingCardFragment mRatingCardHeader;
	private Activity mActivity;

	/**
	 * The item goes into the arguments because onCreate and createCursorLoader both read it back
	 * from there.
	 */
	public static RatingListFragment createFragment(Item item){
		Bundle args = new Bundle();
		args.putSerializable(ITEM, item);
		RatingListFragment f = new RatingListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(ITEM, mItem);
	}

	@Override 
	public void addHeader(ListView lv){
		// Setup any handles to view objects here
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.rating_list_fragment_header, null);
		// The header card is a fragment that belongs to the activity, so it is looked up through
		// the activity's fragment manager rather than inside v. It is given the item's id, name
		// and list id before setItemInfo runs.
		mRatingCardHeader = (RatingCardFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.rating_list_fragment_header);
		mRatingCardHeader.setItemId(mItem.getId());
		mRatingCardHeader.setItemName(mItem.getName());
		mRatingCardHeader.setListId(mItem.getListId());
		mRatingCardHeader.setItemInfo();

		// Passing false for isSelectable means taps on the header are not treated as item clicks.
		lv.addHeaderView(v, null, false);
	}

	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity = getActivity();
		mItem = (Item) getArguments().getSerializable(ITEM);
		if (mItem == null) {
			// Falls back to the saved state when the arguments hold no item.
			mItem  = (Item) savedInstanceState.getSerializable(ITEM);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getAbsListView() instanceof ListView) {
			ListView listView = (ListView) getAbsListView();
			// A cache hint of 0 is transparent, so the card background colour shows through while
			// the list scrolls.
			listView.setCacheColorHint(0);
			// With no divider drawable and a height of 8, cards are separated by an 8-pixel gap
			// and no line is drawn.
			listView.setDivider(null);
			listView.setDividerHeight(8);
			listView.setBackgroundColor(getResources().getColor(R.color.card_holder_background_color));
			// Turning off clipToPadding lets cards scroll into the padding area instead of being
			// cut off at its edge.
			listView.setClipToPadding(false);
			int padding = getResources().getDimensionPixelOffset(R.dimen.card_margin);
			listView.setPadding(padding, padding, padding, padding);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		setFlockActionBarTitle(mItem.getName());
	}

	@Override
	protected void onItemSelection(AbsListView parent, View view, int position, long id) {}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {
		ItemRating item = new ItemRating(cursor);
		((ReviewCardView)view).setData(item, getViewTrackerConstant());
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		// Reads the item again from the arguments, so the query always uses the id the fragment
		// was created with.
		mItem = (Item) getArguments().getSerializable(ITEM);
		// "updated DESC" puts the most recently updated ratings at the top.
		return new CursorLoader(getActivity(),
				ItemRatingsTable.buildRatingsForItemUri(mItem.getId()),
				UtilCursor.IItemRatingsQuery.PROJECTION, null, null,
				"updated DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		ItemRating itemRating;
		int sum = 0;
		int numReviews=0;

		// Example: ratings 4 and 5 give sum 9 and numReviews 2. The double cast makes avg 4.5
		// rather than 4. An empty cursor gives 0 reviews and avg 0 and avoids dividing by zero.
		if(cursor.moveToFirst()){
			while (!cursor.isAfterLast()){
				itemRating = new ItemRating(cursor);
				sum+=itemRating.getRating();
				numReviews++;
				cursor.moveToNext();
			}
		}
		double avg = (numReviews == 0) ? 0 : (double)sum/numReviews;
		mRatingCardHeader.setMetaRatingData(numReviews, avg);
	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	protected int getLoaderIdentifier() {
		return 0;
	}

	@Override
	protected CustomCursorAdapter createCursorAdapter() {
		// The third constructor argument is the group column (0), passed into the parameter named
		// flags.
		return new EmptyListViewWithHeaderAdapter(getActivity(), getCursor(), getGroupColumn());
	}

	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(mActivity).inflate(R.layout.review_card_layout, parent, false);
	}

	@Override
	protected String getEmptyViewText(){
		return getString(R.string.no_reviews_yet_);
	}

	@Override
	public String getViewTrackerConstant() {
		return "rating";
	}

	@Override
	protected void triggerDataSync() {
		// mActivity is set in onCreate, so this skips the fetch until the fragment has been
		// created.
		if(mActivity!=null){
			ServerApi.getItemRatings(mItem.getId(), getReceiver());
		}
	}

	/**
	 * Because isEmpty always returns false, the list never swaps in its empty view, and the header
	 * stays visible even when there are no ratings.
	 */
	private class EmptyListViewWithHeaderAdapter extends CustomCursorAdapter {

		public EmptyListViewWithHeaderAdapter(Context context, Cursor c, int flags){
			super(context, c, flags);
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume triggers a new server fetch, including the first display.
		triggerDataSync();
	}

	@Override
	protected void getIntentArgs() {}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void goSearch() {}

	@Override
	protected void trackFragmentView() {
		// Records a "view" metric tagged with the item's id.
		MetricBuilder.create()
		.setMetricType("view")
		.setIdentifier(getViewTrackerConstant())
		.addMetadata("ItemId", mItem.getId())
		.track();
	}
}
