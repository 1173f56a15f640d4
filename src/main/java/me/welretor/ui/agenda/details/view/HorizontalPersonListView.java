package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.R;
import me.welretor.model.User;
import me.welretor.ui.dialog.PeopleListDialog;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

/**
 * Lays out one row of circular person icons sized to the measured width. When there are more
 * people than slots, the last slot becomes a "+N" icon that opens a dialog.
 */
public class HorizontalPersonListView extends LinearLayout {

	public interface Person {
		public enum PersonType {
			USER, SPEAKER;
		}
		String getName();
		
		PersonType getPersonType();
		
		String getId();
		
		String getImageUrl();
	}

	
	private Context mContext;
	private List<? extends Person> mPeople = null;
	private int mLayoutWidth = 0;
	private final int iconSizeInPixels;
	private final int rightPaddingInPixels;
	private String mViewTrackerConstant;
	private final boolean mIconsClickable;
    private boolean mShowOverflow = true;

	
	public HorizontalPersonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		TypedArray a =
				context.obtainStyledAttributes(attrs, R.styleable.HorizontalPersonListView, 0, 0);
		try {
			// index 0: icon size, index 1: whether icons are clickable
			iconSizeInPixels = (int) a.getDimension(0,
					getResources().getDimensionPixelSize(R.dimen.min_touchable_size));
			mIconsClickable = a.getBoolean(1, true);
		} finally {
			a.recycle();
		}
		// Fixed 8dp gap to the right of each icon. It is also the base of the margin used when
		// icons are spread out.
		rightPaddingInPixels = UIUtils.convertDPtoPX(8, mContext);
	}

    /**
     * The icons are built only once a width is known. Before the first measure, onMeasure builds
     * them. A null list draws nothing here.
     */
    public void bindData(List<? extends Person> people, String viewTrackerConstant) {
        mPeople = people;

        mViewTrackerConstant = viewTrackerConstant;

        // We need to be aware of layout width
        if (mLayoutWidth > 0 && mPeople != null && !mPeople.isEmpty()) {
            fillView();
        }
    }

    public void setShowOverflow(boolean show) {
        mShowOverflow = show;
    }

	/**
	 * Every measure pass rebuilds all icons for the new width. The second super.onMeasure is
	 * needed so the children just added get measured.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// So that we know if the layout space got wider/narrower
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mLayoutWidth = getMeasuredWidth();
		if (mPeople != null) {
			fillView();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Dynamically add the view creating overflow icon if necessary
	 */
	private void fillView() {
        removeAllViews();
		try {
			int minWidthInPixels = iconSizeInPixels + rightPaddingInPixels;
			// Example: a 96px icon plus a 16px gap gives 112px per slot, so a 1000px row holds 8
			// slots.
			int numButtonsPossible = mLayoutWidth/minWidthInPixels;

			/*
			Either there is room for more icons than people, or no room
			for even one icon: put all icons left aligned.
			 */
			if (numButtonsPossible > mPeople.size() || numButtonsPossible <= 0) {

				// With no room for even one slot, every person is still added and the row
				// overflows the width.
				for (Person person: mPeople) {
					addLeftAlignedPersonIcon(person);
				}
			} else {

				// Spreads the leftover width evenly over the slots. Example: 1000 - 8*112 = 104,
				// 104/8 = 13 extra each, margin = (16+13)/2 = 14 on each side.
				int minTotalWidth = numButtonsPossible*minWidthInPixels;
				int extraPaddingPerButton = (mLayoutWidth-minTotalWidth)/numButtonsPossible;
				int actualMargin = (rightPaddingInPixels+extraPaddingPerButton)/2;

				for (int currentPosition = 0; currentPosition < numButtonsPossible; ++currentPosition) {
					// The last slot shows a person only when the counts match exactly. Otherwise
					// it holds the overflow. Example: 10 people in 8 slots gives 7 icons and "+3".
					if (numButtonsPossible == mPeople.size() || (currentPosition+1) < numButtonsPossible) {
						// Plenty of space left, paint speaker circularpersonviews with extra padding on each side
						addPersonIcon(mPeople.get(currentPosition), actualMargin);
					} else {
						// Not enough space for both a icon for the current space and one for overflow
						int difference = mPeople.size() - currentPosition;
						if (mShowOverflow) {
                            addOverflowIcon(difference, actualMargin, mPeople);
                        } else {
                            // Without overflow, the last slot shows the next person and the rest
                            // are left out with no indication.
                            addPersonIcon(mPeople.get(currentPosition), actualMargin);
                        }
					}
				}
			}
		} catch (IllegalArgumentException e) {
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            // Any failure hides the whole row. Nothing in this class makes it visible again.
            setVisibility(GONE);
		}
	}

	/** Creates a person icon with the same margin on both sides */
	private CircularPersonView getBaseCircularPersonView(int margin) {
		return getBaseCircularPersonView(margin, margin);
	}

	/** Creates a person icon with the given left and right margins */
	private CircularPersonView getBaseCircularPersonView(int leftMargin, int rightMargin) {
		CircularPersonView icon = new CircularPersonView(mContext);
		LayoutParams params = new LayoutParams(iconSizeInPixels, iconSizeInPixels);
		params.setMargins(leftMargin, 0, rightMargin, 0);
		icon.setLayoutParams(params);
		return icon;
	}

	/**
	 * Parameterized add which allows the margin to be specified.
	 * This is useful to unify the spacing between people.
	 * Dynamically create and add a person icon at the current point in the
	 * layout, for a given person.
	 * @throws IllegalArgumentException
	 */
	private void addPersonIcon(Person person, int margin)
			throws IllegalArgumentException {

		CircularPersonView icon = getBaseCircularPersonView(margin);
		User cPVUser = User.createUserForCircularPersonView(
				person.getId(),
				null, //first name
				null, //last name
				person.getImageUrl(),
				person.getName()//full name
			);
		icon.setUserData(cPVUser, 1, mViewTrackerConstant);
		icon.shouldHandleClicks(mIconsClickable);
		addView(icon);
	}

	private void addLeftAlignedPersonIcon(Person person)
			throws IllegalArgumentException {
		// No left margin, so the first icon sits flush with the start of the row.
		CircularPersonView icon = getBaseCircularPersonView(0, rightPaddingInPixels);
		User cPVUser = User.createUserForCircularPersonView(
				person.getId(),
				null, //first name
				null, //last name
				person.getImageUrl(),
				person.getName()//full name
		);
		icon.setUserData(cPVUser, 1, mViewTrackerConstant);
		icon.shouldHandleClicks(mIconsClickable);
		addView(icon);
	}

	/*
	Adds a "+N" icon for the people that did not fit; clicking it opens
	a dialog listing everyone.
	 */
	private void addOverflowIcon(int numberOfSpeakersLeft, int margin, final List<? extends Person> peopleList)
			throws IllegalArgumentException {

		CircularPersonView icon = getBaseCircularPersonView(margin);
		// The count is the people not shown as icons.
		String left = mContext.getString(R.string.plus_x, numberOfSpeakersLeft);
		icon.setDataSpecificString(left);
		icon.updateTextColor(mContext.getResources().getColor(R.color.white_text_color));
		icon.updateTextCircleBackgroundColor(UIUtils.getPrimaryColor(mContext));

		final PeopleListDialog dialog = new PeopleListDialog();
		// The dialog gets the full list, not only the hidden people.
		dialog.setDataList(peopleList);

		// The title comes from the first person's type. The list is never empty here, because
		// overflow needs more people than slots and at least one slot.
		switch (peopleList.get(0).getPersonType()) {
			case USER:
				dialog.setTitle(getResources().getString(R.string.checkins));
				break;
			case SPEAKER:
				dialog.setTitle(getResources().getString(R.string.speakers));
				break;
			default:
				DDLog.e("DD", "HorizontalPersonListView hidden because of invalid PersonType");
				// Caught in fillView, which then hides the view.
				throw new IllegalArgumentException();

		}
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking casts the context to FragmentActivity, so this view must live in one.
				dialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "personlistdialog");
			}
		});

		addView(icon);
	}
}
