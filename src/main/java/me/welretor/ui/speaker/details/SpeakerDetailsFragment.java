/*
 * Speaker page logic: onCreate reads the item id, onCreateView builds the views and a
 * StickyHeader, and onActivityCreated starts a cursor loader only when the id is not blank. Each
 * load builds a SpeakerViewModel and posts showSpeaker, which fills the header texts and, on its
 * first run for a view, creates the pager adapter and hands it to the sticky header. onDestroyView
 * destroys the sticky header, drops pending posts and forgets the adapter, so a recreated view
 * gets a new one. The adapter tracks its live pages by position through weak references so the
 * sticky header can look them up.
 */
package me.welretor.ui.speaker.details;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;
import me.welretor.ui.views.parallexedtabs.StickyHeader;
import me.welretor.ui.views.parallexedtabs.StickyPagerAdapter;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The page of a speaker (an item of a speakers list; argument "ARGS" is the item id): the speaker's picture,
 * name and title above two tabs, About ({@link SpeakerAboutFragment}) and Connect ({@link SpeakerConnectFragment}).
 * The header scrolls away with the tab's content and the tab strip sticks at the top.
 */
public class SpeakerDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Identifies the speaker loader in this fragment's LoaderManager; initLoader with an id
	 * already in use reuses that loader instead of querying again.
	 */
	private static final int SPEAKER_LOADER_ID = 141;
	/**
	 * Position of the Connect tab; every other position (only 0, as getCount is 2) is About.
	 */
	private static final int TAB_CONNECT = 1;

	private Context mContext;
	/**
	 * Runs showSpeaker after the loader callback has returned; onDestroyView drops whatever is
	 * still queued.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null when the fragment has no arguments; a blank id keeps the loader from starting.
	 */
	private String mItemId;
	/**
	 * Replaced on each load; showSpeaker reads whichever model came last.
	 */
	private SpeakerViewModel mSpeakerViewModel;

	private ViewPager mViewPager;
	private CircularPersonView mImage;
	private TextView mName;
	private TextView mTitle;
	/**
	 * Null until the first showSpeaker and again after onDestroyView, so the tabs keep the model
	 * they were built with and later loads refresh only the header.
	 */
	private SpeakerPagerAdapter mPagerAdapter;
	private StickyHeader mStickyHeader;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ARGS is a key inherited from BaseFragment.
		mItemId = getArguments() != null ? getArguments().getString(ARGS) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.speaker_details_fragment, container, false);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.speaker_details_tabs);
		mViewPager = (ViewPager) view.findViewById(R.id.speaker_details_pager);
		mImage = (CircularPersonView) view.findViewById(R.id.speaker_details_image);
		mName = (TextView) view.findViewById(R.id.speaker_details_name);
		mTitle = (TextView) view.findViewById(R.id.speaker_details_title);

		// Selected and unselected tab text share the same primary color, so only the selector
		// underline marks the current tab.
		int primaryColor = UIUtils.getPrimaryColor(mContext);
		view.findViewById(R.id.speaker_details_hero).setBackgroundColor(primaryColor);
		tabLayout.setTabTextColors(primaryColor, primaryColor);
		UIUtils.setupTabSelectorColor(tabLayout, primaryColor);
		// The sticky header gets its pager adapter later, in showSpeaker, once the speaker is
		// known.
		mStickyHeader = new StickyHeader(view.findViewById(R.id.speaker_details_header), tabLayout, mViewPager, mItemId);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without an id only the toast shows; the views stay empty and no loader runs.
		if (StringUtils.isBlank(mItemId)) {
			Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
		} else {
			getLoaderManager().initLoader(SPEAKER_LOADER_ID, null, this);
		}
	}

	@Override
	public void onDestroyView() {
		if (mStickyHeader != null) {
			mStickyHeader.destroy();
		}
		// Drops a showSpeaker still queued so it doesn't run against the views being destroyed.
		mHandler.removeCallbacksAndMessages(null);
		// Forgetting the adapter makes the next showSpeaker build one for the new ViewPager.
		mPagerAdapter = null;
		super.onDestroyView();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection or sort; SpeakerViewModel reads the row by IItemsQuery column indexes, so
		// this projection and those indexes must match.
		return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A missing or empty result keeps whatever was shown before and only shows the toast.
		if (cursor == null || !cursor.moveToFirst()) {
			Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
			return;
		}
		mSpeakerViewModel = SpeakerViewModel.createFromItemCursor(cursor);
		// the pages are child fragments: they can't be added while the loader delivers
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The post can run after the fragment left its activity; then nothing is shown.
				if (isAdded() && mViewPager != null) {
					showSpeaker();
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private void showSpeaker() {
		setFlockActionBarTitle(mSpeakerViewModel.getName());
		mImage.setGenericData(mSpeakerViewModel.getImageUrl(), mSpeakerViewModel.getName());
		mName.setText(mSpeakerViewModel.getName());
		String titleText = mSpeakerViewModel.getTitleText();
		mTitle.setText(titleText);
		// createSpeakerTitleText returns an empty string when title and company are both blank, so
		// the line is hidden instead of left empty.
		mTitle.setVisibility(StringUtils.isNotBlank(titleText) ? View.VISIBLE : View.GONE);

		// Only the first show for a view builds the adapter.
		if (mPagerAdapter == null) {
			mPagerAdapter = new SpeakerPagerAdapter(getChildFragmentManager(), mStickyHeader, mContext, mSpeakerViewModel);
			mStickyHeader.setAdapter(mPagerAdapter);
		}
	}

	/**
	 * The About and Connect tabs of a speaker.
	 */
	private static class SpeakerPagerAdapter extends StickyPagerAdapter {

		/**
		 * Weak references, keyed by position 0 or 1, so pages the FragmentManager discards are not
		 * kept alive here.
		 */
		private final SparseArray<WeakReference<StickyFragmentHelper>> mRegisteredPages = new SparseArray<>();
		private final Context mContext;
		private final SpeakerViewModel mSpeakerViewModel;

		SpeakerPagerAdapter(FragmentManager fm, StickyScrollListener listener, Context context, SpeakerViewModel speakerViewModel) {
			super(fm, listener);
			mContext = context;
			mSpeakerViewModel = speakerViewModel;
		}

		@Override
		public StickyFragmentHelper getRegisteredStickyFragmentHelper(int position) {
			// Null when the position has no live page or its fragment was already collected.
			WeakReference<StickyFragmentHelper> page = mRegisteredPages.get(position);
			return page != null ? page.get() : null;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object page = super.instantiateItem(container, position);
			// Pages that aren't StickyFragmentHelper are not registered, so lookups for them
			// return null.
			if (page instanceof StickyFragmentHelper) {
				mRegisteredPages.put(position, new WeakReference<>((StickyFragmentHelper) page));
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page leaves the registry before super destroys it.
			mRegisteredPages.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		protected Fragment getPagerFragment(int position) {
			if (position == TAB_CONNECT) {
				return SpeakerConnectFragment.newInstance(mSpeakerViewModel);
			}
			return SpeakerAboutFragment.newInstance(mSpeakerViewModel);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mContext.getString(position == TAB_CONNECT ? R.string.speaker_details_connect : R.string.about);
		}
	}
}
