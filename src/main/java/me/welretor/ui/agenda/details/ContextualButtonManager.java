/*
 * Chooses and configures the single action button on a session detail screen from the session's
 * timing and the user's cached state. setupContextualButton first hides the button, then picks one
 * of five ContextualButtonInterface strategies: attendee scanning, bookmarking before the session,
 * check-in or status update during it, and survey or rating after it. It hands that strategy's
 * label and click listener to the ColoredButton. The listeners queue or post work, open another
 * screen or dialog, and in some cases record a metric, and most report back through
 * ContextualButtonClickCallback. All strategies share the injected ApiJobManager, the Context and
 * the callback through the enclosing instance.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.Showup;
import me.welretor.model.Survey;
import me.welretor.ui.SurveyListFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.dialog.RatingDialogFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.ColoredButton;

public class ContextualButtonManager {

    /**
     * Check-in opens this many minutes before the start: for a 10:00 start, isBeforeEvent stays
     * true until 9:30, so from 9:30 on the session counts as in progress.
     */
    private static final int SHOW_CHECKIN_MINUTES_BEFORE_SESSION_BEGIN = 30;
    /**
     * The after-session phase starts this many minutes before the end: for an 11:00 end,
     * isAfterEvent is true from just after 10:55, so surveys and ratings appear slightly before
     * the session ends.
     */
    private static final int SHOW_SURVEY_MINUTES_BEFORE_SESSION_END = 5;

    private Context mContext;
    /**
     * Null until setViewTracking is called; it is sent as the View metadata of the bookmark and
     * check-in metrics.
     */
    private String mViewName;
    /**
     * Read once in the constructor and reused for every setData call.
     */
    private int mButtonColor;
    /**
     * Receives afterContextualButtonClicked after most clicks and showContextualButtonLoading when
     * a check-in click starts.
     */
    private ContextualButtonClickCallback mCallback;

    @Inject
    ApiJobManager mApiJobManager;

    private ColoredButton mContextualButton;

    public interface ContextualButtonClickCallback {
        void afterContextualButtonClicked();

        void showContextualButtonLoading();
    }

    /**
     * One strategy per session phase. The boolean means favourited for bookmarking, shown up for
     * check-in and rated for rating; scanning ignores it, and setupContextualButton always passes
     * false for surveys.
     */
    public interface ContextualButtonInterface {
        String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean hasUserShownup);

        OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken);

    }

    public ContextualButtonManager(ColoredButton button, Context context, ContextualButtonClickCallback callback) {
        // Injection runs first so that mApiJobManager is set before any listener built by this
        // instance can queue a BookMarkerJob.
        WelreTorApplication.getInstance().inject(this);
        this.mContext = context;
        this.mCallback = callback;
        mButtonColor = UIUtils.getPrimaryColor(context);
        this.mContextualButton = button;
    }

    /**
     * Toggles the bookmark: the label offers removal when the item is already a favourite, and
     * each click queues a BookMarkerJob in the background instead of waiting for it.
     */
    private ContextualButtonInterface beforeContextualButton = new ContextualButtonInterface() {
        @Override
        public String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean actionHasBeenTaken) {
            return actionHasBeenTaken ? mContext.getResources().getString(R.string.details_remove_from_my_schedule) : mContext.getResources().getString(R.string.details_add_to_my_schedule);
        }

        @Override
        public OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Item item = sessionDetailViewModel.getItem();
                    mApiJobManager.addJobInBackground(new BookMarkerJob(item));
                    mCallback.afterContextualButtonClicked();
                    // The favourite flag is read from the cache at this moment to fill ToggledTo;
                    // see trackBookmarkAction.
                    trackBookmarkAction(item.getId());
                }
            };
        }
    };

    /**
     * Before check-in the label invites checking in, and after it the label offers a status
     * update.
     */
    private ContextualButtonInterface duringContextualButton = new ContextualButtonInterface() {
        @Override
        public String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean hasUserShownup) {
            if (hasUserShownup) {
                return mContext.getResources().getString(R.string.post_an_update);
            } else {
                return mContext.getResources().getString(R.string.check_in_here);
            }
        }

        @Override
        public OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.showContextualButtonLoading();
                    // Both branches post a showup, and an already checked-in user is also sent to
                    // the update screen. The callback fires here right away and again from
                    // postShowup when the server answers.
                    if (actionHasBeenTaken) {
                        Intent intent;
                        postShowup(sessionDetailViewModel.getItem());
                        intent = UpdateFragmentActivity.createIntent(mContext, sessionDetailViewModel.getItem());
                        mContext.startActivity(intent);
                    } else {
                        postShowup(sessionDetailViewModel.getItem());
                    }
                    mCallback.afterContextualButtonClicked();
                    trackCheckinMetric(sessionDetailViewModel.getItem().getId());
                }
            };
        }
    };

    /**
     * The click opens the survey list for the session whatever the flag. Because the flag is
     * always false here, the label shown is the take-survey text.
     */
    private ContextualButtonInterface afterSurveyContextualButton = new ContextualButtonInterface() {

        @Override
        public String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean hasUserShownup) {
            if (hasUserShownup /* surveyComplete */) {
                return mContext.getResources().getString(R.string.survey_complete);
            } else {
                return mContext.getResources().getString(R.string.take_survey);
            }
        }

        @Override
        public OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SurveyListFragmentActivity.createIntent(mContext, sessionDetailViewModel.getItem().getId());
                    mContext.startActivity(intent);
                }
            };
        }
    };

    private ContextualButtonInterface afterRatingContextualButton = new ContextualButtonInterface() {

        @Override
        public String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean hasUserRated) {
            // Default label, kept when the user has not rated.
            String buttonText = mContext.getResources().getString(R.string.rate_and_review);

            if (hasUserRated) {
                ItemRating rating = UserContextCacheImpl.getInstance().getRating(sessionDetailViewModel.getItem().getId());
                // Only ratings 1 to 5 use the plural star text. For example, a cached rating of 4
                // passes 4 as both the quantity and the format argument. A missing, zero or larger
                // rating falls back to the thanks text.
                if (rating != null && rating.getRating() > 0 && rating.getRating() <= 5) {
                    int numRating = rating.getRating();
                    buttonText = mContext.getResources().getQuantityString(R.plurals.you_rated_this_n_stars, numRating, numRating);
                } else {
                    buttonText = mContext.getResources().getString(R.string.thanks_for_rating);
                }
            }

            return buttonText;
        }

        @Override
        public OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the rating dialog whether or not the user has already rated.
                    if (actionHasBeenTaken) {
                        launchRatingDialog(sessionDetailViewModel);
                    } else {
                        launchRatingDialog(sessionDetailViewModel);
                    }
                    mCallback.afterContextualButtonClicked();
                }
            };
        }

    };

    /**
     * Used for scanner users in place of every timed strategy; its label ignores both arguments.
     */
    private ContextualButtonInterface scannerContextualButton = new ContextualButtonInterface() {

        @Override
        public String getButtonText(SessionDetailViewModel sessionDetailViewModel, boolean hasUserRated) {
            return mContext.getResources().getString(R.string.scan_attendees);
        }

        @Override
        public OnClickListener getOnClickListener(final SessionDetailViewModel sessionDetailViewModel, final boolean actionHasBeenTaken) {
            return new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sessionID = sessionDetailViewModel.getItem().getId();
                    trackScanClickMetric(sessionID);
                    Intent scanIntent = new Intent(mContext, AttendeeScanActivity.class);
                    // The session id and title travel to the scan screen as the sessionID and
                    // sessionTitle extras.
                    scanIntent.putExtra("sessionID", sessionID);
                    scanIntent.putExtra("sessionTitle", sessionDetailViewModel.getItem().getName());
                    mContext.startActivity(scanIntent);
                    mCallback.afterContextualButtonClicked();
                }
            };
        }

    };

    public String getViewTracking() {
        return mViewName;
    }

    public void setViewTracking(String view) {
        this.mViewName = view;
    }

    public void setupContextualButton(SessionDetailViewModel sessionDetailViewModel) {
        Date startDate;
        Date endDate;
        Date currentDate;
        ContextualButtonInterface buttonClickListener = null;
        boolean actionHasBeenTaken = false;

        //Default to not visible and set visible below if needed
        mContextualButton.setVisibility(View.GONE);

        // Scanner users with attendee tracking enabled always get the scan button. This is checked
        // before the view model is looked at, yet the listener still reads the view model on
        // click.
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_ATTENDEE_TRACKING)
                && StateManager.isCurrentUserScanner(mContext)) {
            buttonClickListener = scannerContextualButton;
            mContextualButton.setVisibility(View.VISIBLE);
            mContextualButton.setData(buttonClickListener.getButtonText(sessionDetailViewModel, actionHasBeenTaken), mButtonColor, buttonClickListener.getOnClickListener(sessionDetailViewModel, actionHasBeenTaken));
        }
        else {
            // Without a view model no strategy is chosen, and the button stays hidden.
            if (sessionDetailViewModel != null) {
                startDate = sessionDetailViewModel.getItem().getStartDate();
                endDate = sessionDetailViewModel.getItem().getEndDate();
                currentDate = new Date();

                // Phases are tested in order: before start minus 30 minutes, then after end minus
                // 5 minutes, else in progress. For a 10:00–11:00 session, 9:20 gives bookmarking,
                // 9:45 gives check-in, and 10:57 gives survey or rating.
                if (isBeforeEvent(startDate, currentDate)) {
                    actionHasBeenTaken = UserContextCacheImpl.getInstance().isFavorite(sessionDetailViewModel.getItem().getId());
                    // With My Agenda off, nothing is offered before the session.
                    if (isMyAgendaEnabled()) {
                        buttonClickListener = beforeContextualButton;
                    }
                } else if (isAfterEvent(endDate, currentDate)) {
                    List<Survey> surveys;
                    boolean hasSessionSurveys = false;
                    surveys = sessionDetailViewModel.getSurveys();
                    // A null survey list counts as no pending surveys. A single survey the current
                    // user has not completed is enough to show the survey button.
                    if (surveys != null) {
                        for (Survey survey : surveys) {
                            if (!survey.isCompletedByCurrentUser()) {
                                hasSessionSurveys = true;
                                break;
                            }
                        }
                    }
                    if (hasSessionSurveys) {
                        actionHasBeenTaken = false;
                        buttonClickListener = afterSurveyContextualButton;
                    } else if (isRatingsEnabled()) {
                        actionHasBeenTaken = UserContextCacheImpl.getInstance().hasRated(sessionDetailViewModel.getItem().getId());
                        buttonClickListener = afterRatingContextualButton;
                    }
                } else {
                    // Whether the user has shown up picks between the check-in and update labels.
                    actionHasBeenTaken = hasUserShownUp(sessionDetailViewModel);
                    boolean isStatusUpdateDisabled = CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.DISABLE_STATUS_UPDATE);
                    // Once checked in, the button only leads to a status update, so hide it when updates are disabled
                    if (!isStatusUpdateDisabled || !actionHasBeenTaken) {
                        buttonClickListener = duringContextualButton;
                    }
                }
            }

            // Only the timed branches reach here; the scanner branch already configured the button
            // itself.
            if (buttonClickListener != null) {

                mContextualButton.setVisibility(View.VISIBLE);
                mContextualButton.setData(buttonClickListener.getButtonText(sessionDetailViewModel, actionHasBeenTaken), mButtonColor, buttonClickListener.getOnClickListener(sessionDetailViewModel, actionHasBeenTaken));
            }

        }



    }

    /**
     * True while current is strictly earlier than date minus
     * SHOW_CHECKIN_MINUTES_BEFORE_SESSION_BEGIN. At exactly 9:30 for a 10:00 start it is false, so
     * that instant already counts as in progress.
     */
    public boolean isBeforeEvent(Date date, Date current) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -SHOW_CHECKIN_MINUTES_BEFORE_SESSION_BEGIN);

        Date time = calendar.getTime();

        return current.before(time);
    }

    /**
     * True once current is strictly later than date minus SHOW_SURVEY_MINUTES_BEFORE_SESSION_END.
     * At exactly that instant the session still counts as in progress.
     */
    public boolean isAfterEvent(Date date, Date current) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, -SHOW_SURVEY_MINUTES_BEFORE_SESSION_END);

        Date time = calendar.getTime();
        return current.after(time);
    }

    /**
     * ToggledTo is off when the cache still marks the item as a favourite at the time of this
     * call, and on otherwise. The BookMarkerJob is queued just before, so the value depends on
     * what the cache holds when this runs.
     */
    private void trackBookmarkAction(String itemId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("bookmarkButton")
                .addMetadata("View", getViewTracking())
                .addMetadata("ItemId", itemId)
                .addMetadata("Type", "item")
                .addMetadata("ToggledTo", UserContextCacheImpl.getInstance().isFavorite(itemId) ? "off" : "on")
                .track();
    }

    private boolean hasUserShownUp(SessionDetailViewModel sessionDetailViewModel) {
        return UserContextCacheImpl.getInstance().hasShownupForItem(sessionDetailViewModel.getItem().getId());
    }

    private void launchRatingDialog(final SessionDetailViewModel sessionDetailViewModel) {
        // The cast requires the constructor's context to be a FragmentActivity; any other Context
        // throws ClassCastException on a rating click.
        FragmentActivity hostActivity = (FragmentActivity) mContext;
        RatingDialogFragment dialogFragment = RatingDialogFragment.createInstance(sessionDetailViewModel.getItem());
        dialogFragment.show(hostActivity.getSupportFragmentManager(), "RatingDialogFragment");
    }

    private void postShowup(final Item item) {
        // The showup is cached and the callback notified only inside handleResponse, so the cache
        // changes when the server replies, not at click time.
        ServerApi.createShowup(item.getId(), new NetworkRequestCallBack<Showup>() {

            @Override
            protected void handleResponse(ApiResponse<Showup> response) {
                UserContextCacheImpl.getInstance().storeShowup(item.getId());
                mCallback.afterContextualButtonClicked();
            }

        });
    }

    private boolean isMyAgendaEnabled() {
        return CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_MY_AGENDA,true);
    }

    private boolean isRatingsEnabled() {
        return CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS,true);
    }

    private void trackCheckinMetric(String itemId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("checkinButton")
                .addMetadata("ItemId", itemId)
                .addMetadata("View", getViewTracking()).track();
    }

    /**
     * Unlike the bookmark and check-in metrics, this one carries no View metadata.
     */
    private void trackScanClickMetric(String itemId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("scanAttendeesButton")
                .addMetadata("ItemId", itemId).track();
    }
}
