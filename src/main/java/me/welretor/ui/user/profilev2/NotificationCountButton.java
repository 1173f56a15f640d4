/*
 * Shows the unread notification count as a button that swaps between an icon and a number, opens
 * the notifications screen when tapped, and logs analytics. The constructors call init, which
 * inflates the layout, binds the two child views, installs the click handler and draws the zero
 * state. setup then stores the count and the tracking label and redraws. The click handler reads
 * both fields at tap time, so it always uses the latest values.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.notifications.NotificationFragmentActivity;

public class NotificationCountButton extends LinearLayout {
    private Context mContext;
    private TextView mText;
    private ImageView mImage;
    private int mUnreadCount = 0;
    private String mViewTrackerConstant;

    public NotificationCountButton(Context context) {
        this(context, null);
    }

    public NotificationCountButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationCountButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Call this after construction. Until it runs, the count is 0 and the label sent with tap
     * metrics is null.
     */
    public void setup(int unreadCount, String viewTrackerConstant) {
        mUnreadCount = unreadCount;
        mViewTrackerConstant = viewTrackerConstant;
        updateViews();
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.notification_count_button, this);
        mText = (TextView)findViewById(R.id.notification_count_count);
        mImage = (ImageView)findViewById(R.id.notification_count_imageview);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is started before the tap is logged. It gets the count as it stands
                // at click time.
                mContext.startActivity(NotificationFragmentActivity.createIntent(mContext, mUnreadCount));
                trackNotificationButtonTap();
            }
        });
        updateViews();
    }

    private void updateViews() {
        // A count of 0 shows only the icon. Any other value shows only the text, and each redraw
        // with a nonzero count logs a new impression.
        if(mUnreadCount == 0) {
            mImage.setVisibility(View.VISIBLE);
            mText.setVisibility(View.GONE);
            mText.setText(null);
        } else {
            // A count of 150, for example, shows "99+" at 14dip. Only this branch sets the text
            // size.
            if (mUnreadCount > 99) {
                mText.setText("99+");
                mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                mText.setText(mUnreadCount + "");
            }
            mImage.setVisibility(View.GONE);
            mText.setVisibility(View.VISIBLE);
            trackNotificationCountImpression();
        }
    }

    private void trackNotificationButtonTap() {
        MetricBuilder.create()
                .setMetricType("action")
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("Count", mUnreadCount)
                .setIdentifier("notificationsButton")
                .track();
    }

    private void trackNotificationCountImpression() {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("notificationBell")
                .addMetadata("Count", mUnreadCount)
                .track();
    }
}
