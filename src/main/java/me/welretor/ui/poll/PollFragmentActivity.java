package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.Poll;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows one poll ({@link PollFragment}); a poll card or a dd://poll/&lt;pollId&gt; link opens it. A link without
 * a poll id shows the list of polls.
 */
public class PollFragmentActivity extends TabFragmentActivity {
    /**
     * Extra key for the poll id. A blank or missing id makes onCreatePane show the poll list
     * instead of one poll.
     */
    private static final String POLL_ID = "ARGS";

    public static Intent createIntent(Context context, Poll poll) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra(POLL_ID, poll.getId());
        // The whole poll goes along under PollFragment's key, but onCreatePane itself reads only
        // the id.
        intent.putExtra(PollFragment.POLL, poll);
        return intent;
    }

    public static Intent createIntent(Context context, String pollId) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra(POLL_ID, pollId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        String pollId = getIntent().getStringExtra(POLL_ID);
        // isBlank covers a missing extra (null), "" and whitespace-only ids alike.
        if (StringUtils.isBlank(pollId)) {
            return new PollListFragment();
        }
        return PollFragment.createInstance(pollId);
    }
}
