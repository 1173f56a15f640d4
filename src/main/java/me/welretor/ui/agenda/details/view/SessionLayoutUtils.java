/*
 * Helpers for the session detail screen. Two of them keep a list at a scroll position: one reads
 * the top of its first item and the other restores it. The third fills a text view with a live
 * countdown to the session's start, or with fixed "happening now" or "session has ended" text. The
 * countdown follows the view's attach state: detaching cancels the timer, and reattaching calls
 * the method again so the remaining time is recomputed from the clock.
 */
package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import me.welretor.R;
import me.welretor.ui.agenda.details.SessionDetailViewModel;
import me.welretor.util.DateUtils;

/**
 * Utility methods used in the session detail UI.
 */
public class SessionLayoutUtils {

    private static final int COUNTDOWN_NORMAL_TEXT_SIZE = 24;
    private static final int MILLISECOND_INTERVAL = 1000;

    private SessionLayoutUtils() {
        //no instances
    }

    /**
     * Item 0 is moved only when the first child's top differs from offset, so a matching position
     * causes no relayout; a null or empty list is left alone.
     */
    public static void moveListViewToOffset(ListView listview, int offset) {
        if (listview != null && listview.getChildCount() != 0 && listview.getChildAt(0).getTop() != offset) {
            listview.setSelectionFromTop(0, offset);
        }
    }

    /**
     * Integer.MIN_VALUE marks "no usable offset": no list, no children, or item 0 scrolled out of
     * view. Otherwise the result is item 0's top in pixels, negative when partly scrolled off,
     * ready to pass to moveListViewToOffset.
     */
    public static int getFirstListItemOffset(ListView listview) {
        return (listview == null || listview.getChildCount() == 0 || 
        		listview.getFirstVisiblePosition() != 0) ? Integer.MIN_VALUE : listview.getChildAt(0).getTop();
    }

    /**
     * Display a countdown to the session start or a static text depending on the state of the session
     * @param countdownTimerText textview to display
     * @param agenda agenda model for the corresponding session
     */
    public static void setTimingCounterForActivityTab(final TextView countdownTimerText , final SessionDetailViewModel agenda, final Context context) {
        Date currentTime = new Date();

        final Date sessionStartTime = agenda.getItem().getStartDate();

    	// Positive only before the start; once the start has passed it stays 0. Example: a start
    	// 90 seconds away gives 90000 ms, or 90 ticks of one second.
    	final long timeDiffInMillis;
    	if (currentTime.before(sessionStartTime)) {
    		timeDiffInMillis = sessionStartTime.getTime() - currentTime.getTime();
    	} else {
    		timeDiffInMillis = 0;
    	}
    	//Setup timer for sessions that haven't started yet
    	if (timeDiffInMillis != 0) {
            // Each tick rewrites the remaining time; onFinish then switches to the "happening now"
            // text at the normal size.
            final CountDownTimer timer = new CountDownTimer(timeDiffInMillis, MILLISECOND_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (countdownTimerText == null || context == null) {
                        this.cancel();
                    } else {
                        countdownTimerText.setText(DateUtils.getClockTimeFromMillisRemaining(millisUntilFinished, context.getResources()));
                    }
                }

                @Override
                public void onFinish() {
                    if (countdownTimerText != null) {
                        countdownTimerText.setText(R.string.happening_now);
                        countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
                    }
                }
            };
            // Before the first detach, an attach does nothing. After a detach, the next attach
            // removes this listener and calls the method again, which adds a fresh timer and
            // listener rather than resuming the cancelled one.
            countdownTimerText.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                private boolean cancelled;

                @Override
                public void onViewAttachedToWindow(View v) {
                    if (cancelled) {
                        v.removeOnAttachStateChangeListener(this);
                        setTimingCounterForActivityTab(countdownTimerText, agenda, context);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    cancelled = true;
                    timer.cancel();
                }
            });
            timer.start();

        } else if (currentTime.after(agenda.getItem().getEndDate())) {
            countdownTimerText.setText(R.string.session_has_ended);
            countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
        } else {
            countdownTimerText.setText(R.string.happening_now);
            countdownTimerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, COUNTDOWN_NORMAL_TEXT_SIZE);
        }
    }
}
