/*
 * Hosts the bookmarks list: createIntent needs no extras, and onCreatePane gives a new
 * BookmarksListFragment only a title argument, taken from R.string.bookmarks.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.bookmarks.BookmarksListFragment;

/**
 * The user's bookmarked items (route dd://favorites).
 */
public class BookmarksFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, BookmarksFragmentActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new BookmarksListFragment();
        Bundle args = new Bundle();
        // The title goes under BaseFragment.TITLE_KEY, the key the other panes here also use for
        // their titles.
        args.putString(BaseFragment.TITLE_KEY, getString(R.string.bookmarks));
        fragment.setArguments(args);
        return fragment;
    }
}
