/*
 * Shows a session's speakers as a people card. The constructor reads the row limit from the
 * ListCardView styleable attributes. setup collects speaker ids, adds a plural subtitle and a
 * footer when there are more speakers than the limit, and passes the users to setData. Tapping a
 * row or its avatar logs an action and opens that user's details. The view-all footer opens the
 * full speaker list using the ids gathered in setup.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.itemlists.SessionSpeakerListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.speaker.details.SpeakerViewModel;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class SessionSpeakerCard extends PeopleCard {
    public static final String ARG_SESSION_SPEAKER_LIST = "sessionSpeakerList";
    public static final String ARG_SESSION_ID = "sessionId";
    /**
     * Speaker ids passed to the full-list screen; filled by setup.
     */
    private List<String> mSessionSpeakerList = new ArrayList<String>();
    private int mSpeakerCardMaxItem;
    private String mListId;
    private String mSessionId;

    public SessionSpeakerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.ListCardView);
        // The default of 0 means any non-empty list goes over the limit and gets the footer.
        mSpeakerCardMaxItem = attr.getInt(R.styleable.ListCardView_maxLimit, 0);
        attr.recycle();
    }

    public SessionSpeakerCard(Context context) {
        this(context, null);
    }

    public SessionSpeakerCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null data list adds no ids and no footer, and is still passed to setData.
     */
    public void setup(List<User> data, String viewTrackerConstant, String listId, String sessionId) {
        boolean isFooterViewRequired = false;
        if (data != null) {
            for (User user : data) {
                // Ids are added to the list created at construction; setup does not clear it
                // first.
                mSessionSpeakerList.add(user.getId());
            }
            // The footer appears only when the count is strictly greater than the limit. With a
            // limit of 3, five speakers get a subtitle built with quantity 5 and a footer, while
            // three speakers get neither.
            if (data.size() > mSpeakerCardMaxItem) {
                mSubtitleMessage = getResources().getQuantityString(R.plurals.speakers, data.size(), data.size());
                isFooterViewRequired = true;
            }
        }
        mListId = listId;
        mSessionId = sessionId;
        setData(data, viewTrackerConstant, isFooterViewRequired);
    }

    @Override
    public void trackUserRowAction(@NonNull User user, int pos) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "speakerCardItemButton")
                .addMetadata("ItemId", mSessionId)
                .addMetadata("Index", pos)
                .addMetadata("TargetItemId", user.getId())
                .track();
    }

    @Override
    public View createRowView(User user, int pos) {
            // A fresh row is inflated for each user, with no view recycling.
            View userRow = View.inflate(mContext, R.layout.user_list_item, null);
            CircularPersonView profileImg = ButterKnife.findById(userRow, R.id.user_list_item_profile_image);
            TextView userNameTxt = ButterKnife.findById(userRow, R.id.user_list_item_text);
            TextView companyTxt = ButterKnife.findById(userRow, R.id.user_list_item_description);
            ImageButton followBtn = ButterKnife.findById(userRow, R.id.user_list_item_follow_button);
            followBtn.setVisibility(View.GONE);

            userNameTxt.setMaxLines(1);
            profileImg.setUserData(user, 1, getViewTrackerConstant());
            userNameTxt.setText(user.getName());

            String title = user.getTitle();
            String company = user.getCompany();

            // This plain company text is replaced below whenever a title or company is present,
            // and hidden when both are blank.
            companyTxt.setText(user.getCompany());
            if (StringUtils.isNotBlank(title) || StringUtils.isNotBlank(company)) {
                companyTxt.setVisibility(View.VISIBLE);
                // A title alone, a company alone or both are merged by SpeakerViewModel into one
                // line.
                companyTxt.setText(SpeakerViewModel.createSpeakerTitleText(title, company));
            } else {
                companyTxt.setVisibility(View.GONE);
            }

            followBtn.setVisibility(View.GONE);
            setupRowOnClickListener(userRow, user, pos);
            // The avatar gets the same listener, so a tap on it opens the same details screen.
            // setOnClickListener replaces any listener set on it before.
            setupRowOnClickListener(profileImg, user, pos);
            return userRow;
    }

    @Override
    public void trackCardImpression() {
        //No Impl required
    }

    @Override
    public View.OnClickListener createViewAllOnClickListener(final List<User> data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewAll();
                // The intent carries the ids gathered in setup, plus the list id and session id
                // stored there.
                mContext.startActivity(SessionSpeakerListFragmentActivity.createIntent(mContext, mSessionSpeakerList, mListId, mSessionId));
            }
        };
    }

    private void trackViewAll() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "speakerCardViewAll")
                .addMetadata("ItemId", mSessionId)
                .track();
    }

    private void setupRowOnClickListener(View view, final User user, final int pos) {
        view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        trackUserRowAction(user, pos);
                                        // Opens details with getUserId(), while the id list and
                                        // tracking use getId().
                                        Intent profileIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(user.getUserId(), getContext());
                                        getContext().startActivity(profileIntent);
                                    }
                                }
        );
    }
}
