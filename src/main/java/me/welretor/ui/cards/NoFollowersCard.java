/*
 * Shows a fixed card whose only control is a primary-colored button labelled with the
 * see_whos_here string, which opens the user list.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class NoFollowersCard extends BaseCardView {
	
	private Context mContext;

	@InjectView(R.id.card_no_followers_action_button) ColoredButton mActionButton;
	
	public NoFollowersCard(Context context) {
		this(context, null, 0);
	}

	public NoFollowersCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoFollowersCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		
		// The layout must be inflated into this view before injection, and injection must run
		// before updateViews, since mActionButton stays null until it is bound.
		inflate(mContext, R.layout.card_no_followers, this);
		ButterKnife.inject(this);
		
		updateViews();
	}
	
	private void updateViews() {
		// Text, color and click handler are all passed in one call. The click starts the user list
		// activity from the context given to the constructor.
		mActionButton.setData(
				getContext().getString(R.string.see_whos_here), 
				UIUtils.getPrimaryColor(mContext),
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(UsersFragmentActivity.createUserListIntent(mContext));
					}
				});
	}
}
