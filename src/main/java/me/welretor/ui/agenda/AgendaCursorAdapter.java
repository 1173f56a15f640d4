/*
 * Turns each row of an agenda cursor into an Item and shows it in an inflated session row. The
 * static newView and bindView pair does the drawing, so code that has an Item but no cursor can
 * reuse it. The adapter registers with UserContextCacheImpl when it is built and redraws its rows
 * whenever that cache changes, because waitlist labels are read from the cache at bind time.
 * tearDown must be called to unregister.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Session rows from an agenda cursor (UtilCursor.IAgendaQuery): title, time, location, the colours of the session's
 * tracks and the bookmark button. Its static {@link #newView(Context, ViewGroup)} and
 * {@link #bindView(Context, View, Item, Boolean)} make the same row for the session cards.
 */
public class AgendaCursorAdapter extends CursorAdapter {

    private static final String TAG = LogUtils.getTag(AgendaCursorAdapter.class);

    /**
     * Whether rows show the bookmark button; it is applied after the static bind, which always
     * makes the button visible.
     */
    private final boolean mShowAddToMyAgendaButton;
    /**
     * Passed to each row's BookmarkButton by the cursor bindView; the static bind passes null.
     */
    private final Drawable mItemIsOnMyAgendaDrawable;
    /**
     * Kept so tearDown can remove the same listener; it is set to null once removed, so a second
     * tearDown does nothing.
     */
    private UserContextCacheListener mUserContextCacheListener;

    public AgendaCursorAdapter(Context context, Cursor cursor, int flags, boolean showAddToMyAgendaButton,
                               Drawable itemIsOnMyAgendaDrawable) {
        super(context, cursor, flags);
        mShowAddToMyAgendaButton = showAddToMyAgendaButton;
        mItemIsOnMyAgendaDrawable = itemIsOnMyAgendaDrawable;
        // bookmarks change the rows' buttons
        mUserContextCacheListener = new UserContextCacheListener() {
            @Override
            public void userContextCacheUpdated() {
                notifyDataSetChanged();
            }
        };
        UserContextCacheImpl.getInstance().addListener(mUserContextCacheListener);
    }

    /** Stops following the user's bookmarks; the adapter is no longer shown. */
    public void tearDown() {
        if (mUserContextCacheListener != null) {
            UserContextCacheImpl.getInstance().removeListener(mUserContextCacheListener);
            mUserContextCacheListener = null;
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(context, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A new Item is built from the cursor's current row on every bind.
        Item item = new Item(cursor, true);
        // isRecommendation is null here, so the time never gets a day prefix in cursor rows.
        bindView(context, view, item, null);
        BookmarkButton bookmarkButton = (BookmarkButton) view.findViewById(R.id.agenda_list_bookmark_button);
        // This runs after the static bind, so the adapter's drawable and visibility replace the
        // null drawable and VISIBLE set there.
        bookmarkButton.setData(item, mItemIsOnMyAgendaDrawable);
        bookmarkButton.setVisibility(mShowAddToMyAgendaButton ? View.VISIBLE : View.GONE);
    }

    /** A session row, not attached to parent (which may be null). */
    public static View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.agenda_cursor_list_item, parent, false);
    }

    /**
     * Shows the item in a row made by {@link #newView(Context, ViewGroup)}.
     *
     * @param isRecommendation true for a recommended session, whose time also names the day
     */
    public static void bindView(Context context, View row, Item item, Boolean isRecommendation) {
        TextView titleTextView = (TextView) row.findViewById(R.id.agenda_list_item_title_text);
        TextView timeTextView = (TextView) row.findViewById(R.id.agenda_list_item_time_text);
        TextView locationTextView = (TextView) row.findViewById(R.id.agenda_list_item_location_text);
        TextView waitlistTextView = (TextView) row.findViewById(R.id.agenda_list_item_waitlist_text);
        LinearLayout colorIndicator = (LinearLayout) row.findViewById(R.id.agenda_list_item_side_indicator);

        titleTextView.setText(item.getName());
        waitlistTextView.setVisibility(UserContextCacheImpl.getInstance().isWaitlisted(item.getId()) ? View.VISIBLE : View.GONE);

        // Rows are recycled, so the previous item's colour stripes are removed before this item's
        // are added.
        colorIndicator.removeAllViews();
        // split returns null for null input and drops empty tokens, so "#ff0000,,#00ff00" gives
        // two stripes. Each stripe has height 0 and weight 1, so three colours take a third of the
        // indicator each.
        String[] colors = StringUtils.split(item.getColors(), ",");
        if (colors != null) {
            for (String color : colors) {
                try {
                    View colorView = new View(context);
                    colorView.setBackgroundColor(Color.parseColor(color.trim()));
                    colorIndicator.addView(colorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
                } catch (IllegalArgumentException e) {
                    // A colour that will not parse is logged and skipped; the other stripes still
                    // show.
                    DDLog.e(TAG, "Bad session track colour " + color, e);
                }
            }
        }

        Date startDate = item.getStartDate();
        Date endDate = item.getEndDate();
        // The time shows only when both dates exist and the end is after the epoch; an end of 0
        // counts as no time.
        if (startDate != null && endDate != null && endDate.getTime() > 0) {
            // A session that has ended gets a dimmed title and a relative time of its end instead
            // of its period.
            if (DateUtils.isInPast(endDate)) {
                titleTextView.setTextColor(context.getResources().getColor(R.color.feed_target_background_border));
                timeTextView.setText(DateUtils.getFriendlyTime(endDate));
            } else {
                // Past sessions skip this lookup; upcoming ones format their period in the event's
                // zone.
                String timeZone = getEventTimeZone(context);
                String time = DateUtils.getPeriod(startDate, endDate, timeZone);
                // Boolean.TRUE.equals treats a null flag as false.
                if (Boolean.TRUE.equals(isRecommendation)) {
                    time = DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT.getDateString(startDate, timeZone) + ", " + time;
                }
                titleTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color));
                timeTextView.setText(time);
            }
            timeTextView.setVisibility(View.VISIBLE);
        } else {
            timeTextView.setVisibility(View.GONE);
        }

        // The booth identifier stands in for a blank location; when both are blank the view is
        // hidden.
        String location = StringUtils.isNotBlank(item.getLocation()) ? item.getLocation() : item.getBoothIdentifier();
        if (StringUtils.isNotBlank(location)) {
            locationTextView.setText(location);
            locationTextView.setVisibility(View.VISIBLE);
        } else {
            locationTextView.setVisibility(View.GONE);
        }

        BookmarkButton bookmarkButton = (BookmarkButton) row.findViewById(R.id.agenda_list_bookmark_button);
        bookmarkButton.setData(item, null);
        bookmarkButton.setDrawables(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        // Always visible here; the cursor bindView may hide it afterwards.
        bookmarkButton.setVisibility(View.VISIBLE);
    }

    private static String getEventTimeZone(Context context) {
        Admin event = CloudConfigFileManager.getEventConfig(context);
        // Uses the event config's time zone when it is present and not blank, otherwise the
        // device's default zone id.
        return event != null && StringUtils.isNotBlank(event.getTimeZone()) ? event.getTimeZone() : TimeZone.getDefault().getID();
    }
}
