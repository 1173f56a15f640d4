/*
 * Opens an activity feed limited to one hashtag. createIntent stores the tag as an extra, and
 * onCreatePane turns it into a hashtag table URI that it hands to an ActivityFeedFragment as ARGS,
 * with "#tag" as the title.
 */
package me.welretor.ui.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.HashtagTable;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BaseFragment;

/**
 * The activity feed of a hashtag (route dd://hashtag/&lt;tag&gt;, a tapped #tag in a post), titled "#tag".
 */
public class HashtagFeedFragmentActivity extends TabFragmentActivity {

    /**
     * Intent extra key for the raw tag text.
     */
    private static final String HASHTAG = "hashtag";

    public static Intent createIntent(Context context, String hashtag) {
        Intent intent = new Intent(context, HashtagFeedFragmentActivity.class);
        intent.putExtra(HASHTAG, hashtag);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        String hashtag = getIntent().getStringExtra(HASHTAG);
        // A missing extra becomes an empty tag instead of null, so the URI and the title can still
        // be built.
        if (hashtag == null) {
            hashtag = "";
        }
        // Every leading # is stripped, so "##news" and "news" both give the tag "news", and the
        // title gets exactly one #.
        while (hashtag.startsWith("#")) {
            hashtag = hashtag.substring(1);
        }

        Fragment fragment = new ActivityFeedFragment();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS, HashtagTable.buildHashtagUri(hashtag).toString());
        args.putString(BaseFragment.TITLE_KEY, "#" + hashtag);
        fragment.setArguments(args);
        return fragment;
    }
}
