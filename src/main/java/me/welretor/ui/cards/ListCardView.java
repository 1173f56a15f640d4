package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * An extension of a BaseCardView which renders a list of card objects along with a footer
 * to jump into a list view.
 *
 * This abstract class handles:
 * - An orientation
 * - The title and sub-title
 * - The data of the the card
 * - The listener to jump to the list view
 * - A limit to the maximum number of preview items rendered on the card
 *
 * The objects in the list can be rendered in any matter, using the {@link ListCardView#createRowView(Object, int)} abstract function
 *
 * @see {@link BaseCardView}
 * @param <T> The type of the objects rendered as rows
 *
 */
public abstract class ListCardView<T> extends BaseCardView {
	
	/**
	 * Both sentinels mean "no limit". The view-all checks treat them as Integer.MAX_VALUE.
	 */
	private static final int NO_MAXIMUM_ROWS_SET = -1;
    private static final int NO_MINIMUM_VIEW_ALL_LIMIT_SET = -1;

    // The list of objects, which this card represents, as rows.
	protected List<T> mData;
	
	// The title and sub-title message of the card
	protected String mTitleMessage;
	protected String mSubtitleMessage;
	
	// Orientation of the list card
	protected boolean mIsHorizontal;
	
	// Max number of items/rows rendered on the card
	protected int mMaxListItems = NO_MAXIMUM_ROWS_SET;
    // The minimum number of Items that should be shown before the view all footer button works

    protected int mMinItemsForViewAll = NO_MINIMUM_VIEW_ALL_LIMIT_SET;

    // A tracker for metrics
	private String mViewTrackerConstant;
	
	// Root view of the list card
	@InjectView(R.id.list_card_view_root) LinearLayout mRootLinearLayout;
	
	// Header of the card, containing the title, sub-title and view all text view
	@InjectView(R.id.list_card_title) TextView mTitle;
	@InjectView(R.id.list_card_subtitle) TextView mSubtitle;
	@InjectView(R.id.list_card_view_all) TextView mViewAllHeader;
	@InjectView(R.id.list_card_header) RelativeLayout mListCardHeader;
	@InjectView(R.id.list_card_footer) TextView mViewAllFooter;

	// Click listener of the view all button which opens the list view
	private OnClickListener mViewAllIntentOnClickListener;
	
	// The dynamic rendered view which contains the card rows
	private LinearLayout mListContainer;
	
	protected int mNumRows;
	private HorizontalScrollView mHorizontalScrollView;
	protected Context mContext;
    protected boolean mAddViewAllButtonFooter;
    private VisibleHorizontalItemsListener mVisibleHorizontalItemsListener;


    public ListCardView(Context context) {
		this(context, null);
	}
	
	public ListCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ListCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	public List<T> getData() {
		return mData;
	}
	
	public int getMaxListItems() {
		return mMaxListItems;
	}
	
	public String getViewTrackerConstant() {
		return mViewTrackerConstant;
	}

    public void addVisibleHorizontalItemsListener(VisibleHorizontalItemsListener visibleHorizontalItemsListener) {
        mVisibleHorizontalItemsListener = visibleHorizontalItemsListener;
    }

    public void removeVisibleHorizontalItemsListener() {
        mVisibleHorizontalItemsListener = null;
    }

    @Nullable
    public View getListViewChild(int i) {
        // Null only before init has built the container. An index past the last child also yields
        // null.
        return mListContainer == null ? null : mListContainer.getChildAt(i);
    }

	/**
	 * Returns how many rows that this card is currently rendering
	 * @return The number of rows rendered on this card
	 */
	public int getNumRows() {
		return mNumRows;
	}

    /**
     * A blank title hides the whole header, and the header view all button with it.
     */
    public void setTitleMessage(String titleMessage) {
        mTitleMessage = titleMessage;
        if (StringUtils.isNotBlank(titleMessage)) {
            mListCardHeader.setVisibility(VISIBLE);
            mTitle.setText(titleMessage);
        } else {
            mListCardHeader.setVisibility(GONE);
        }
    }

    public void setSubTitleMessage(String subtitleMessage) {
        if (StringUtils.isNotBlank(subtitleMessage)) {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setText(subtitleMessage);
        } else {
            mSubtitle.setVisibility(GONE);
        }
    }

    /**
     * Attaches whatever listener setData last created, so it has to run after setData.
     */
    public void showFooter() {
        mViewAllFooter.setVisibility(VISIBLE);
        mViewAllFooter.setTextColor(UIUtils.getPrimaryColor(mContext));
        mViewAllFooter.setOnClickListener(mViewAllIntentOnClickListener);
    }

    public void setFooterText(String text) {
        mViewAllFooter.setText(text);
    }
	
	/**
	 * The API method for updating the data callback and refreshing the view
	 * 
	 * @param data The list of objects rendered as rows
	 */
	protected void setData(@NonNull List<T> data, String viewTrackerConstant) {
		// The listener is created before updateViews, since both view-all setups read it. The
		// impression is tracked afterwards, once mNumRows reflects the new data. This overload
		// leaves mAddViewAllButtonFooter as the previous call set it.
		this.mData = data; 
		this.mViewTrackerConstant = viewTrackerConstant;
		this.mViewAllIntentOnClickListener = createViewAllOnClickListener(data);
		
		updateViews();
		
		if (mData != null && !mData.isEmpty()) {
			trackCardImpression();
		}
	}
	
	/**
	 * Same order as the overload above, but this one also sets the footer flag before rendering.
	 */
	protected void setData(@NonNull List<T> data, String viewTrackerConstant, boolean addViewAllButtonFooter) {
		this.mData = data;
		this.mViewTrackerConstant = viewTrackerConstant;
		this.mViewAllIntentOnClickListener = createViewAllOnClickListener(data);
		this.mAddViewAllButtonFooter = addViewAllButtonFooter;
		
		updateViews();
		
		if (mData != null && !mData.isEmpty()) {
			trackCardImpression();
		}
	}
	
	/**
	 * Initialize the view for this custom list card
	 * 
	 * Inflate and any other set up
	 * 
	 * @param context Context for the view
	 * @param attributeSet Attribute
	 */
	private void init(Context context, AttributeSet attributeSet) {
		mContext = context;
		// Inflate and inject must come first, because everything below uses mRootLinearLayout.
		inflate(mContext, R.layout.list_card_view, this);
		ButterKnife.inject(this);
		
		if (attributeSet != null) {
			initAttributes(context, attributeSet);
		}
		
		mListContainer = new LinearLayout(mContext);
		// Orientation and the scroll wrapper are fixed here, at construction. Changing
		// mIsHorizontal later does not rebuild the container.
		mListContainer.setOrientation(mIsHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mListContainer.setLayoutParams(lp);
		
		if (mIsHorizontal) {
			mHorizontalScrollView = new HorizontalScrollView(mContext);
			mHorizontalScrollView.addView(mListContainer);
			mHorizontalScrollView.setHorizontalScrollBarEnabled(false);

            // Runs before every frame, and only in horizontal mode, so mHorizontalScrollView is
            // set whenever the listener runs.
            mListContainer.getViewTreeObserver().addOnPreDrawListener(new ListCardViewPreDrawListener());
			
       	 	LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mRootLinearLayout);
       	 	mRootLinearLayout.addView(mHorizontalScrollView);
		} else {
			mRootLinearLayout.addView(mListContainer);
		}
		
		// mData is still null here, so a freshly built card stays hidden until setData supplies
		// items.
		updateViews();
	}
	
	/**
	 * Create the row View for this abstract card view.
	 * Each list item in data will correspond to a row in this abstract cards view.
	 * 
	 * Users of this custom list card will have to implement their own way of creating rows
	 * e.g. list of items will be multiple text View 
	 * e.g. list of heterogeneous objects will have its own custom views for each class type 
	 * 
	 * @param data One element in the list of that will correspond to this row
	 * @param pos The position of the row
	 * 
	 * @return Returns the corresponding view, representing the row of the data object
	 */
	public abstract View createRowView(T data, int pos);
	
	/**
	 * Create the click listener of the view all button
	 * 
	 * @return The listener, or null when the card has no view all button
	 */
	@Nullable
	public abstract OnClickListener createViewAllOnClickListener(List<T> mData);
	
	/**
	 * Track a card impression
	 */
	public abstract void trackCardImpression();

	/**
	 * Get the typed array of the given styleable attributes
	 * 
	 * @param context The context of where the attribute resides
	 * @param attrs The attribute set
	 * @param attr The styleable attributes to retrieve
	 * 
	 * @return Returns the typed array
	 */
	private TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attr) {
	    return context.obtainStyledAttributes(attrs, attr, 0, 0);
	}
	
	/**
	 * Initialize the attributes of this custom list view
	 * 
	 * @param context A context of this view
	 * @param attributeSet A combined set of attributes of this view
	 */
	private void initAttributes(Context context, AttributeSet attributeSet) {
		TypedArray a = getTypedArray(context, attributeSet, R.styleable.ListCardView);
		
		if (a != null) {
			try {
				// Indices of the ListCardView styleable: title, subtitle, max items, horizontal, min items for view all
				mTitleMessage = a.getString(0);
				mSubtitleMessage = a.getString(1);
				mMaxListItems = a.getInt(2, NO_MAXIMUM_ROWS_SET);
				mIsHorizontal = a.getBoolean(3, false);
                mMinItemsForViewAll = a.getInt(4, NO_MINIMUM_VIEW_ALL_LIMIT_SET);
			} finally {
				a.recycle();
			}
		}
	}
	
	/**
	 * Update the view of this list card
	 */
	protected void updateViews() {
		// Null or empty data hides the whole card and nothing else is touched, so rows from
		// earlier data stay in the container, unseen.
		if (mData == null || mData.size() == 0) {
			setVisibility(GONE);
			
		} else {
			setVisibility(VISIBLE);

			setTitleMessage(mTitleMessage);
			setSubTitleMessage(mSubtitleMessage);

            if (mAddViewAllButtonFooter) {
                setupViewAllButtonCardFooter();
            } else {
                setupViewAllButtonCardHeader();
            }

			updateList();
		}
	}
	
	/**
	 * Update the list view of this list card
	 * 
	 * For each data in the list, one view row will be created for this card view
	 */
	private void updateList() {
		mListContainer.removeAllViews();
		
		if (mData != null) {
			mNumRows = mData.size();
			
			if (mMaxListItems != NO_MAXIMUM_ROWS_SET) {
				// For example, 7 items with a max of 3 render 3 rows.
				mNumRows = Math.min(mData.size(), mMaxListItems);
			}
			
			for (int i = 0; i < mNumRows; i++) {
				final T datum = mData.get(i);
				View newRow = createRowView(datum, i);
				
				addViewToCard(newRow, mNumRows, i);
			}
		}

        if (mAddViewAllButtonFooter) {
            // In footer mode a trailing divider separates the last row from the footer.
            LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
        }
	}
	
	private void addViewToCard(View view, int totalRows, int curRow) {
		if (mIsHorizontal) {
			int padding = (int) getResources().getDimension(R.dimen.card_inside_padding);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
			// Every row gets left, top and bottom padding, but only the last gets right padding,
			// so gaps between rows are not doubled. With 3 rows, only the third row has a right
			// margin.
			lp.setMargins(padding, padding, (curRow == totalRows - 1 ? padding : 0), padding);
			
			mListContainer.addView(view, lp);

		} else {
			// Vertical mode adds a divider before each row, so the first row is also separated
			// from the header.
			LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer);
			mListContainer.addView(view);
		}
	}
	
	/**
	 * Rendering view all footer button, ONLY IF there are more items than the set limits
	 */
	private void setupViewAllButtonCardFooter() {
		mViewAllHeader.setVisibility(GONE);
		
		if (mViewAllIntentOnClickListener == null) {
			mViewAllFooter.setVisibility(GONE);

		} else {
            // The footer shows when the size exceeds the smaller of the two limits. With max 3 and
            // no minimum, 4 or more items show it. With neither limit set, the bound is MAX_VALUE
            // and it never shows.
            boolean hasSufficientItemsToShowViewAll = mData.size() > Math.min(
                    mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE : mMaxListItems,
                    mMinItemsForViewAll != NO_MINIMUM_VIEW_ALL_LIMIT_SET ? mMinItemsForViewAll : Integer.MAX_VALUE);
            if (hasSufficientItemsToShowViewAll) {
                showFooter();
            } else {
                mViewAllFooter.setVisibility(GONE);
            }
		}

        // The footer text is set even when the footer stays hidden. view_items is formatted with
        // the total item count and the title.
        if (StringUtils.isNotBlank(mTitleMessage)) {
            String footerText = String.format(getResources().getString(R.string.view_items), mData.size(), mTitleMessage);
            mViewAllFooter.setText(footerText);
        }
	}

    private void setupViewAllButtonCardHeader() {
        if (mViewAllIntentOnClickListener == null) {
            mViewAllHeader.setVisibility(GONE);
        } else {
            // Same threshold rule as the footer path, applied to the header button instead.
            int maximumNumberToHideViewAll = Math.min(
                    mMaxListItems == NO_MAXIMUM_ROWS_SET ? Integer.MAX_VALUE : mMaxListItems,
                    mMinItemsForViewAll != NO_MINIMUM_VIEW_ALL_LIMIT_SET ? mMinItemsForViewAll : Integer.MAX_VALUE);
            boolean hasSufficientItemsToShowViewAll = mData.size() > maximumNumberToHideViewAll;
            if (hasSufficientItemsToShowViewAll) {
                mViewAllHeader.setVisibility(VISIBLE);
                mViewAllHeader.setTextColor(UIUtils.getPrimaryColor(mContext));
                mViewAllHeader.setOnClickListener(mViewAllIntentOnClickListener);
            } else {
                mViewAllHeader.setVisibility(GONE);
            }
        }
    }

    /**
     * Receives the indices of container children that overlap the visible scroll window.
     */
    public interface VisibleHorizontalItemsListener {
        void onHorizontalScroll(Set<Integer> visiblePositions);
    }

    private class ListCardViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            if (mVisibleHorizontalItemsListener != null) {
                Set<Integer> visibleItems = new HashSet<>();

                for (int i = 0; i < mListContainer.getChildCount(); ++i) {
                    View view = mListContainer.getChildAt(i);

                    // Indices are container child positions, which match data positions because
                    // horizontal mode adds no dividers.
                    if (viewIsOnScreen(view)) { visibleItems.add(i); }
                }

				mVisibleHorizontalItemsListener.onHorizontalScroll(visibleItems);
            }

            // Returning true lets the frame draw.
            return true;
        }

        /**
         * The hit rect is in container coordinates, as is the scroll window built from scrollX and
         * scrollY. Any partial overlap counts as visible.
         */
        private boolean viewIsOnScreen(View view) {
            Rect viewBounds = new Rect();
            view.getHitRect(viewBounds);

            Rect scrollBounds = new Rect(
                    mHorizontalScrollView.getScrollX(),
                    mHorizontalScrollView.getScrollY(),
                    mHorizontalScrollView.getScrollX() + mHorizontalScrollView.getWidth(),
                    mHorizontalScrollView.getScrollY() + mHorizontalScrollView.getHeight());

            return Rect.intersects(scrollBounds, viewBounds);
        }
    }

}
