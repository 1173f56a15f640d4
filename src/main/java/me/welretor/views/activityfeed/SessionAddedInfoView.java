/*
 * Specialises the favorite-style activity view for sessions added to agendas. It supplies the
 * agenda-specific sentence, icons, button labels and group string resources that the overridden
 * hooks ask for. Tapping opens an expanded activity screen for the whole group, using the session
 * list-item layout for its rows.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import me.welretor.R;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.ActivityInfoExpandedFragmentActivity;
import me.welretor.util.SpannableUtils;

public class SessionAddedInfoView extends FavoriteActivityInfoView {

    public SessionAddedInfoView(Context context) {
        super(context);
    }

    public SessionAddedInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void launchExpandedView(ActivityFeedGroup activityFeedItem) {
        // The expanded screen receives the whole group plus the layout to use for each row.
        Intent intent = ActivityInfoExpandedFragmentActivity.createIntent(mContext, activityFeedItem, R.layout.session_added_activity_list_item);
        mContext.startActivity(intent);
    }

    @Override
    protected CharSequence createSourceText(ActivityFeedItem activityFeedItem) {
        // Builds the single-item sentence from added_items_to_agenda, with the source and the
        // target as its arguments.
        return SpannableUtils.createActivityFeedSpan(mContext, activityFeedItem, R.string.added_items_to_agenda, activityFeedItem.getSource(),
                activityFeedItem.getTarget());
    }

    @Override
    protected int getAddButtonActivityIcon() {
        // The add action shows the gray agenda icon, and the remove action shows the white one.
        return R.drawable.agenda_gray;
    }

    @Override
    protected int getRemoveButtonActivityIcon() {
        return R.drawable.agenda_white;
    }

    @Override
    protected String getAddButtonText() {
        return mContext.getString(R.string.add_to_your_agenda);
    }

    @Override
    protected String getRemoveButtonText() {
        return mContext.getString(R.string.remove_from_your_agenda);
    }

    @Override
    protected int getSourceGroupStringResource() {
        // Separate string resources are used depending on whether a group is rendered from its
        // source side or its target side.
        return R.string.added_number_of_items_to_agenda;
    }

    @Override
    protected int getTargetGroupStringResource() {
        return R.string.users_added_to_session;
    }
}
