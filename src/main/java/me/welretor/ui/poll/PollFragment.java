/*
 * Shows one poll at once from an optional argument, then binds it again from a loader over the
 * local poll table; if the table has no row, it fetches the poll from the server once. bindPoll
 * uses the poll's dates and the answer stored in UserContextCache to decide whether answers can be
 * picked, then rebuilds one row per answer with a percentage. submitAnswer posts the chosen
 * option, stores it in the cache, binds again and fetches again, and CachePollTask writes fetched
 * polls into the table on a background thread. mSubmitting guards against double submits, and
 * mFetched limits the fetches that an empty load result can start.
 */
package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCache;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.image.Utils;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

/**
 * One poll: its question and answers. While the poll is open and the user hasn't answered, the user picks an
 * answer and submits it; otherwise it shows how the answers are shared, the user's own answer highlighted.
 * The poll is read from the local poll table, and fetched from the server when it isn't there yet or after
 * the user answered (for the new results).
 */
public class PollFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<PollViewModelList> {
    private static final String TAG = LogUtils.getTag(PollFragment.class);
    private static final int POLL_LOADER = 0;
    /** Optional argument: the poll as the caller had it, shown until the table's copy is loaded. */
    public static final String POLL = "POLL";

    /**
     * Used only to turn the poll's options and responses into JSON trees, so getAnswers can read
     * the Id, Name and Count fields by name.
     */
    private static final Gson GSON = Utils.createV2GsonParser();

    /**
     * Both fields are filled by the inject call in onCreate and are null before it runs.
     */
    @Inject PollService mPollService;
    @Inject UserContextCache mUserContextCache;

    private String mPollId;
    private Poll mPoll;
    /**
     * The option picked in select mode, null until the user taps an answer; bindPoll reads it to
     * restore the highlight when it binds again.
     */
    private String mSelectedOptionId;
    /**
     * True while an answer request is in flight; it blocks new selections and another submit.
     */
    private boolean mSubmitting;
    /**
     * Once a fetch has run, an empty loader result no longer starts another one.
     */
    private boolean mFetched;

    private TextView mName;
    private TextView mStatus;
    private LinearLayout mAnswers;
    private ColoredButton mSubmitButton;

    /**
     * The arguments carry only the id under ARGS; with no POLL argument, mPoll stays null until
     * the loader or a fetch provides the poll.
     */
    public static PollFragment createInstance(String pollId) {
        PollFragment fragment = new PollFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, pollId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before anything reads mPollService or mUserContextCache; the early
        // bindPoll in onActivityCreated already reads the cache.
        WelreTorApplication.getInstance().inject(this);
        mPollId = getArguments().getString(ARGS);
        // Null when the caller passed no poll, in which case the screen stays blank until the
        // loader delivers.
        mPoll = (Poll) getArguments().getSerializable(POLL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.poll_fragment, container, false);
        mName = (TextView) view.findViewById(R.id.poll_fragment_name);
        mStatus = (TextView) view.findViewById(R.id.poll_fragment_status);
        mAnswers = (LinearLayout) view.findViewById(R.id.poll_fragment_answers);
        mSubmitButton = (ColoredButton) view.findViewById(R.id.poll_fragment_submit);
        mSubmitButton.setData(getString(R.string.submit), UIUtils.getPrimaryColor(getActivity()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFlockActionBarTitle(getString(R.string.polls));
        // Binds the caller's copy right away so the screen is not empty while the loader queries
        // the table; the views exist by this point.
        if (mPoll != null) {
            bindPoll();
        }
        // After a configuration change, initLoader reuses the existing loader and delivers its
        // last result again instead of querying anew.
        getLoaderManager().initLoader(POLL_LOADER, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "poll";
    }

    @Override
    public Loader<PollViewModelList> onCreateLoader(int id, Bundle args) {
        return new PollViewModelLoader(getActivity(),
                new PollViewModelLoader.PollQueryOptions(PollViewModelLoader.PollQueryType.POLL, mPollId, null));
    }

    @Override
    public void onLoadFinished(Loader<PollViewModelList> loader, PollViewModelList data) {
        // Only the first entry is used. An empty result starts a server fetch only if none has run
        // yet, so a poll that the server never writes cannot cause an endless fetch loop.
        if (!data.isEmpty()) {
            mPoll = data.getPolls().get(0);
            bindPoll();
        } else if (!mFetched) {
            // not synced yet (e.g. opened from a link or the activity feed)
            fetchPoll();
        }
    }

    @Override
    public void onLoaderReset(Loader<PollViewModelList> loader) {
    }

    /** Fetches the poll from the server and writes it into the poll table, which makes the loader show it. */
    private void fetchPoll() {
        // Set before the request, so a loader callback that arrives while it is pending does not
        // start a second fetch.
        mFetched = true;
        mPollService.getPollByPollId(mPollId, new NetworkRequestCallBack<Poll>() {
            @Override
            protected void handleResponse(ApiResponse<Poll> apiResponse) {
                Poll poll = apiResponse.getValue();
                // A null value writes nothing and shows no error.
                if (poll != null) {
                    // The write runs off the main thread and uses the application's resolver, so
                    // it does not depend on this fragment still being attached.
                    new CachePollTask(WelreTorApplication.getInstance().getContentResolver()).execute(poll);
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Cannot fetch poll " + mPollId, error);
                showError(R.string.generic_error_message);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                showError(R.string.no_network_connection_found_);
            }
        });
    }

    private void submitAnswer() {
        // There is nothing to submit without a poll or a chosen option, and a submit already
        // running blocks further taps.
        if (mPoll == null || mSelectedOptionId == null || mSubmitting) {
            return;
        }
        // Captured for the callback, which stores the option that was actually sent.
        final String optionId = mSelectedOptionId;
        // The button stays disabled and shows progress until the callback runs; both failure paths
        // enable it again through onSubmitFailed.
        mSubmitting = true;
        mSubmitButton.setEnabled(false);
        mSubmitButton.showProgress();
        // PollServiceImpl takes the option first, then the poll
        mPollService.answerPoll(optionId, mPoll.getId(), new NetworkRequestCallBack<SinglePollResponse>() {
            @Override
            protected void handleResponse(ApiResponse<SinglePollResponse> apiResponse) {
                // Stored before the isAdded check, so the answer is remembered even if the user
                // has left the screen; the next bindPoll finds it and shows results.
                mUserContextCache.storePollAnswer(mPoll.getId(), optionId);
                mSubmitting = false;
                if (isAdded()) {
                    mSubmitButton.hideProgress();
                    // Binding again with the stored answer ends select mode: the rows show results
                    // and the submit button is hidden.
                    bindPoll();
                    ConfirmationCardFragmentActivity.showConfirmationCards(apiResponse.getConfirmation(), getActivity());
                    // the results now count this answer
                    fetchPoll();
                }
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Cannot answer poll " + mPoll.getId(), error);
                onSubmitFailed(R.string.generic_error_message);
            }

            @Override
            protected void handleNoNetwork(ResponseException error) {
                onSubmitFailed(R.string.no_network_connection_found_);
            }
        });
    }

    /**
     * The flag is cleared even when the fragment is detached, so it cannot stay stuck on; the view
     * changes happen only while attached.
     */
    private void onSubmitFailed(int message) {
        mSubmitting = false;
        if (isAdded()) {
            mSubmitButton.hideProgress();
            mSubmitButton.setEnabled(true);
            showError(message);
        }
    }

    private void showError(int message) {
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void bindPoll() {
        // Called from onActivityCreated, the loader and the submit callback; it does nothing until
        // both the views and a poll exist.
        if (mName == null || mPoll == null) {
            return;
        }
        mName.setText(mPoll.getName());

        // Select mode needs the poll to have started (no start date, or one in the past) and not
        // ended, with no stored answer. For example, a start date yesterday, an end date tomorrow
        // and no answer gives select mode; an end date yesterday or a stored answer gives results
        // instead.
        Date now = new Date();
        boolean notStarted = mPoll.getStartDate() != null && mPoll.getStartDate().after(now);
        boolean closed = mPoll.getEndDate() != null && mPoll.getEndDate().before(now);
        String answeredOptionId = mUserContextCache.getPollAnswerOptionId(mPoll.getId());
        boolean selectMode = !notStarted && !closed && answeredOptionId == null;

        if (notStarted) {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(getString(R.string.polling_will_begin_in_x, DateUtils.getFutureDisplayTime(mPoll.getStartDate())));
        } else if (closed) {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(R.string.polling_closed);
        } else {
            mStatus.setVisibility(View.GONE);
        }

        List<Answer> answers = getAnswers(mPoll);
        // The sum of all counts, used as the base for each percentage.
        int total = 0;
        for (Answer answer : answers) {
            total += answer.count;
        }

        mAnswers.removeAllViews();
        for (final Answer answer : answers) {
            final PollAnswerItemView row = new PollAnswerItemView(getActivity(), null);
            row.setOptionId(answer.id);
            row.setName(answer.name);
            // Each percentage is rounded on its own, and all are 0 when the total is 0, so they
            // need not add up to 100. For example, counts 1, 1 and 1 give a total of 3 and 33
            // each, 99 in all.
            row.setPercent(total > 0 ? Math.round(answer.count * 100f / total) : 0);
            if (selectMode) {
                row.setSelectMode(true);
                // Restores the highlight of the option already picked, since binding again
                // discards the old rows.
                row.setAnswerSelected(answer.id != null && answer.id.equals(mSelectedOptionId));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectAnswer(row.getOptionId());
                    }
                });
            } else {
                // answered or closed: the results; not started yet: the answers only
                row.setAnswerSelected(answer.id != null && answer.id.equals(answeredOptionId));
                // No click listener is set in this branch, so tapping a row does nothing; select
                // mode is passed as true only when the poll has not started.
                row.setSelectMode(notStarted);
            }
            mAnswers.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Enabled only with a chosen option and no request running, so binding again during a
        // submit keeps the button disabled.
        mSubmitButton.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        mSubmitButton.setEnabled(selectMode && mSelectedOptionId != null && !mSubmitting);
    }

    private void selectAnswer(String optionId) {
        // Ignored while submitting, so the highlighted option always matches the one that was
        // sent.
        if (mSubmitting) {
            return;
        }
        mSelectedOptionId = optionId;
        // Updates the rows in place instead of binding again; every child is a PollAnswerItemView
        // added by bindPoll, and only the row with the tapped option is highlighted.
        for (int i = 0; i < mAnswers.getChildCount(); i++) {
            PollAnswerItemView row = (PollAnswerItemView) mAnswers.getChildAt(i);
            row.setSelectMode(true);
            row.setAnswerSelected(optionId != null && optionId.equals(row.getOptionId()));
        }
        mSubmitButton.setEnabled(optionId != null);
    }

    /**
     * The poll's answers with the number of users who chose each. The counts come from the poll's responses,
     * matched by option id, or by position when the response entries carry no id.
     */
    private static List<Answer> getAnswers(Poll poll) {
        List<Answer> answers = new ArrayList<>();
        if (poll.getOptions() == null) {
            return answers;
        }
        // Options and responses go through JSON trees, so the fields are read by their serialized
        // names, Id, Name and Count.
        JsonArray options = GSON.toJsonTree(poll.getOptions()).getAsJsonArray();
        JsonArray counts = poll.getResponses() != null && poll.getResponses().getOptions() != null
                ? GSON.toJsonTree(poll.getResponses().getOptions()).getAsJsonArray() : new JsonArray();
        for (int i = 0; i < options.size(); i++) {
            JsonObject option = options.get(i).getAsJsonObject();
            Answer answer = new Answer();
            answer.id = string(option, "Id");
            answer.name = string(option, "Name");
            // -1 means no response matched this option's id yet.
            answer.count = -1;
            for (JsonElement element : counts) {
                JsonObject count = element.getAsJsonObject();
                // Every response entry is scanned, so if two entries share an id, the later one
                // wins.
                if (answer.id != null && answer.id.equals(string(count, "Id"))) {
                    answer.count = integer(count, "Count");
                }
            }
            // The position fallback applies only when no id matched and the entry at the same
            // index has no Id. For example, options A and B with responses [{Count 4}, {Count 2}]
            // give A 4 and B 2, while responses whose ids match neither option give 0.
            if (answer.count < 0) {
                answer.count = i < counts.size() && string(counts.get(i).getAsJsonObject(), "Id") == null
                        ? integer(counts.get(i).getAsJsonObject(), "Count") : 0;
            }
            answers.add(answer);
        }
        return answers;
    }

    /**
     * A missing or JSON-null field reads as null here, and as 0 in integer.
     */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static int integer(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static class Answer {
        String id;
        String name;
        int count;
    }

    /** Writes a poll fetched from the server into the poll table. */
    private static class CachePollTask extends AsyncTask<Poll, Void, Void> {
        /**
         * Holds the resolver passed in by fetchPoll, which is the application's resolver.
         */
        private final ContentResolver mResolver;

        CachePollTask(ContentResolver resolver) {
            mResolver = resolver;
        }

        @Override
        protected Void doInBackground(Poll... polls) {
            try {
                // Only the first poll passed to execute is written. applyBatch applies all of its
                // operations in one call, and any failure is only logged.
                mResolver.applyBatch(BaseDatabaseTable.CONTENT_AUTHORITY, polls[0].getContentProviderOperation());
            } catch (Exception e) {
                DDLog.e(TAG, "Cannot cache poll " + polls[0].getId(), e);
            }
            return null;
        }
    }
}
