/*
 * Inflates review_card_view into the card and, in setData, copies an ItemRating into it: the user
 * from getSource fills the CircularPersonView and the name, the rating value goes to the
 * DDRatingBar and the comments fill a text view.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.model.ItemRating;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang3.StringUtils;

/**
 * One user's rating and review of an item (a row of the ratings list): the reviewer's picture and name,
 * the stars given and the review text.
 */
public class ReviewCardView extends BaseCardView {

    private Context mContext;
    private CircularPersonView mUserImage;
    private TextView mUserName;
    private DDRatingBar mRating;
    private TextView mComment;

    public ReviewCardView(Context context) {
        super(context);
        mContext = context;
        setup();
    }

    public ReviewCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setup();
    }

    public void setData(ItemRating rating, String viewTrackerConstant) {
        User reviewer = rating.getSource();
        // With no source user only the name is cleared; the image is not touched.
        if (reviewer != null) {
            mUserImage.setUserData(reviewer, CircularPersonView.TYPE_ATTENDEE, viewTrackerConstant);
            mUserName.setText(reviewer.getName());
        } else {
            mUserName.setText(null);
        }
        mRating.setRating(rating.getRating());
        // Blank or whitespace-only comments hide the text view so the card shows no empty comment
        // line.
        if (StringUtils.isNotBlank(rating.getComments())) {
            mComment.setText(rating.getComments());
            mComment.setVisibility(View.VISIBLE);
        } else {
            mComment.setVisibility(View.GONE);
        }
    }

    private void setup() {
        // Inflated without a parent and then added, so the lookups below find the new children.
        addView(inflate(mContext, R.layout.review_card_view, null));
        mUserImage = (CircularPersonView) findViewById(R.id.review_card_user_image);
        mUserName = (TextView) findViewById(R.id.review_card_user_name);
        mRating = (DDRatingBar) findViewById(R.id.review_card_rating);
        mComment = (TextView) findViewById(R.id.review_card_comment);
    }
}
