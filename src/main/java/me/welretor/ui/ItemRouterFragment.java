/*
 * createInstance stores the item and activity ids; onCreate reads them and, for an empty id, warns
 * and closes a TabFragmentActivity host. Every onResume restarts a cursor loader that reads the
 * item's list type. onLoadFinished turns the row into an ordinal and sends it as a message to a
 * main-looper handler. The handler maps the ordinal to a details fragment, keeps it in fragment
 * while the type stays the same, and hands it to MainTabActivity.showFragment, outside the loader
 * callback itself.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.ListType;
import me.welretor.ui.agenda.details.SessionDetailsFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link Fragment} router class that instantiates and shows the details {@code fragment} of an item,
 * whose type depends on the type of the list the item belongs to.
 * <p/>
 * <ul>
 * <li>Sessions -> {@link SessionDetailsFragment}</li>
 * <li>Exhibitors -> {@link ExhibitorDetailsFragment}</li>
 * <li>Speakers -> {@link SpeakerDetailsFragment}</li>
 * <li>All others (and items not in the local data) -> {@link ItemsDetailsTabFragment}</li>
 * </ul>
 * The details fragments other than the session's get this fragment's arguments: "ARGS" is the item id and
 * "activity_id" the activity the item was opened from.
 */
public class ItemRouterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Also used as the message's what, so the handler reacts only to list-type results.
     */
    private static final int ITEM_LIST_TYPE_LOADER_ID = 139;

    private Context mContext;
    /**
     * The details fragment created last. It is kept across resumes together with currentListType,
     * so an unchanged type reuses the same instance.
     */
    private Fragment fragment;
    private String mItemId;
    private String mActivityId;
    private ListType currentListType;

    public static ItemRouterFragment createInstance(String itemId, String activityId) {
        ItemRouterFragment frag = new ItemRouterFragment();

        Bundle args = new Bundle();
        args.putString(BaseFragment.ARGS, itemId);
        args.putString(BaseFragment.ACTIVITY_ID, activityId);
        frag.setArguments(args);

        return frag;
    }

    /**
     * Null until the first list-type message has been handled.
     */
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mItemId = args.getString(BaseFragment.ARGS);
        mActivityId = args.getString(BaseFragment.ACTIVITY_ID);
        // isEmpty, unlike isBlank, lets a whitespace-only id through. onResume uses the matching
        // isNotEmpty, so an empty id never starts the loader.
        if (StringUtils.isEmpty(mItemId)) {
            Toast.makeText(mContext, getString(R.string.unable_to_find_item), Toast.LENGTH_SHORT).show();
            // a details screen of its own is closed; the main screen stays on this (empty) tab
            if (getActivity() instanceof TabFragmentActivity) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (StringUtils.isNotEmpty(mItemId)) {
            // restartLoader, unlike initLoader, runs a fresh query on each resume, so a list type
            // that changed while away is picked up.
            getLoaderManager().restartLoader(ITEM_LIST_TYPE_LOADER_ID, null, this);
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // The message can arrive after the fragment has been detached, and it is dropped then.
            if (message.what == ITEM_LIST_TYPE_LOADER_ID && isAdded()) {
                ListType type;
                try {
                    // An ordinal outside the enum, for example 99 or -1, throws here and falls
                    // back to REGULAR, which shows ItemsDetailsTabFragment.
                    type = ListType.values()[message.arg1];
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    type = ListType.REGULAR;
                }

                // Only create the fragment the first time or if the list type has changed
                if (fragment == null || currentListType != type) {
                    switch (type) {
                        case AGENDA:
                            // Only the session details take the ids through their own factory; the
                            // other branches get a copy of this fragment's arguments.
                            fragment = SessionDetailsFragment.createInstance(mItemId, mActivityId);
                            break;
                        case EXHIBITORS:
                            fragment = withArguments(new ExhibitorDetailsFragment());
                            break;
                        case SPEAKERS:
                            fragment = withArguments(new SpeakerDetailsFragment());
                            break;
                        default:
                            fragment = withArguments(new ItemsDetailsTabFragment());
                            break;
                    }
                }

                currentListType = type;

                // Outside MainTabActivity the fragment is created and kept, but nothing here shows
                // it.
                if (fragment != null && getActivity() instanceof MainTabActivity) {
                    ((MainTabActivity) getActivity()).showFragment(fragment);
                }
            }
        }
    };

    private Fragment withArguments(Fragment details) {
        // A copy, so the details fragment and this router don't share one Bundle; missing
        // arguments give an empty one.
        details.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
        return details;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return new CursorLoader(mContext, ItemTable.buildGetItemListTypeUri(mItemId),
                new String[]{"type"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int listType = ListType.REGULAR.ordinal();
        // No row, for example for an item not stored locally, leaves REGULAR, so
        // ItemsDetailsTabFragment opens and fetches it.
        if (cursor != null && cursor.moveToFirst()) {
            try {
                // A missing column gives index -1, which getInt may reject; the catch then falls
                // back to REGULAR.
                listType = cursor.getInt(cursor.getColumnIndex("type"));
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                listType = ListType.REGULAR.ordinal();
            }
        }

        Message msg = new Message();
        msg.what = ITEM_LIST_TYPE_LOADER_ID;
        msg.arg1 = listType;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
