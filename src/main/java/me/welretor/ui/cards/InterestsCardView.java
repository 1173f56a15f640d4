/*
 * Shows interest groups as a list card of plain name rows, with no view-all button. On each
 * non-empty setData it reports an impression that lists only the groups actually rendered.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.UserGroup;

public class InterestsCardView extends ListCardView<UserGroup> {
	private String mViewTrackerConstant;
	
	public InterestsCardView(Context context) {
		this(context, null);
	}
	
	public InterestsCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public InterestsCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setup(@NonNull List<UserGroup> userGroups, String viewTrackerConstant) {
		mViewTrackerConstant = viewTrackerConstant;
		// The two-argument setData does not touch the footer flag, so the base class takes the
		// header path; with a null view-all listener, the header button stays hidden.
		setData(userGroups, viewTrackerConstant);
	}

	@Override
	public View createRowView(UserGroup group, int pos) {
		View view = View.inflate(mContext, R.layout.list_card_simple_item, null);
		TextView text = ButterKnife.findById(view, R.id.list_card_simple_item_text);
		text.setText(group.getName());
		return view;
	}

	@Override
	public void trackCardImpression() {
		List<String> groupsToTrack = new ArrayList<>();
		// mNumRows is already set by the base class's list update inside setData, so only rendered
		// rows are reported. For example, with 10 groups and a limit of 3, Groups holds the first
		// 3 ids and Count is 3.
		for (int i = 0; i < mNumRows; i++) {
			groupsToTrack.add(mData.get(i).getId());
		}
		
		MetricBuilder.create()
					 .setMetricType("impression")
					 .setIdentifier("interestCard")
					 .addMetadata("Groups", groupsToTrack)
					 .addMetadata("Count", mNumRows)
					 .addMetadata("View", mViewTrackerConstant)
					 .track();
	}
	
	@Nullable
	@Override
	public OnClickListener createViewAllOnClickListener(List<UserGroup> mData) {
		// This card has no view all button
		return null;
	}
}
