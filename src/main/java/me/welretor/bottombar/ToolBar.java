/*
 * A horizontal bar with one equally weighted TabItemView per TabConfig, of which one tab is
 * selected by index. Clicking a tab's root layout deselects the previous tab, selects the clicked
 * one, stores its position and runs its config's listener. selectTabAtPosition takes that same
 * click path, and state restore repeats its steps. Badges are found by config through viewMap, and
 * the selected index is saved and restored with the instance state.
 */
package me.welretor.bottombar;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolBar extends LinearLayout {

	private static final String SELECTED_TAB = "selectedTab";
	private static final String SUPER_STATE = "superState";

	/**
	 * mItems inserts at the given position while mTabs and the child views append, so indices line
	 * up only when tabs are added in order, as addTabs does.
	 */
	private List<TabConfig> mItems = new ArrayList<>();
	private List<TabItemView> mTabs = new ArrayList<>();
	/**
	 * Keyed by TabConfig, whose equals uses only url, so configs with the same url share one
	 * entry.
	 */
	private Map<TabConfig, TabItemView> viewMap = new HashMap<>();
	/**
	 * Starts at 0, and the click handler deselects mTabs at this index, so the first click
	 * deselects tab 0.
	 */
	private int selectedTabIndex;
	private int mIconColor;
	private boolean shyHeightAlreadyCalculated;
	static class SavedState extends BaseSavedState {
		/**
		 * Written after the superclass state and read back in the same order in the Parcel
		 * constructor.
		 */
		int currentPage;


		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			currentPage = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(currentPage);
		}
	}

	public ToolBar(Context context) {
        this(context, null);
    }

     public ToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

   public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		// Stop clicks on this layout from propagating
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from intercepting touches that start on the bar; returning
				// false leaves click handling to go on as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
    }

	/**
	 * Must be called before adding tabs, because each TabItemView takes the color when it is
	 * built.
	 */
	public void setIconColor( int iconColor ) {
		mIconColor = iconColor;
	}

	public void addTabs( List< TabConfig> items ) {
		for (int i = 0; i < items.size(); i++) {
			final TabConfig item = items.get(i);
			addTab(item, i);
		}
	}

	public void selectTabAtPosition(int position) {
		if (position >= 0 && position < mTabs.size()) {
			// callOnClick runs the same listener as a real tap, config callback included;
			// positions out of range are ignored.
			mTabs.get(position).getRootLayout().callOnClick();
		}
	}

	public void addTab( final TabConfig item, final int position ) {

		// Throws IndexOutOfBoundsException when position is greater than the current number of
		// items.
		mItems.add( position, item );

		// A weight sum equal to the tab count, with weight 1 per tab, gives every tab the same
		// width.
		setWeightSum(mItems.size());

		final TabItemView tabItemView = new TabItemView(getContext(), item, mIconColor);

		LayoutParams param = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		tabItemView.setLayoutParams(param);

		tabItemView.getRootLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Deselecting before selecting leaves a tab that is clicked again in the selected
				// state.
				mTabs.get(selectedTabIndex).deSelectItem();
				tabItemView.selectItem();
				selectedTabIndex = position;
				TabConfig clickedTabConfig = tabItemView.getTabConfig();
				// Every tab's config needs a listener, or this call throws NullPointerException.
				clickedTabConfig.getOnTabItemSelectedListener().OnTabSelected();
			}
		});

		addView(tabItemView);
		viewMap.put(item, tabItemView);
		mTabs.add(tabItemView);
		// New tabs start gray and unselected.
		tabItemView.deSelectItem();
	}

	public void hideBottomBar( boolean hideBottomBar ) {
		setVisibility( hideBottomBar ? GONE : VISIBLE );
	}

	public void showBadge( TabConfig tabConfig ) {
		TabItemView itemView = viewMap.get(tabConfig);
		if ( itemView != null ) {
			// Any nonzero count, negative included, goes to showBadge; zero hides both the number
			// and the circle.
			if (tabConfig.getBadgeCount() != 0) {
				itemView.showBadge(tabConfig.getBadgeCount());
			} else {
				itemView.hideBadge();
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.currentPage = selectedTabIndex;
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// The cast expects the Parcelable produced by onSaveInstanceState.
		SavedState savedState = (SavedState)state;
		super.onRestoreInstanceState(savedState.getSuperState());
		selectedTabIndex = savedState.currentPage;
		// Restore the deselected color for the previous tab
		if (mTabs.size() > selectedTabIndex) {
			// Only tab 0 is deselected; the restored tab is then selected and its config's
			// listener runs as for a click.
			mTabs.get(0).deSelectItem();
			TabItemView tabItemView = mTabs.get(selectedTabIndex);
			tabItemView.selectItem();
			TabConfig clickedTabConfig = tabItemView.getTabConfig();
			clickedTabConfig.getOnTabItemSelectedListener().OnTabSelected();
			requestLayout();
		}
	}
}
