/*
 * Looks up the type of the list whose id it was given and shows the matching child screen: agenda,
 * speaker list, exhibitor pager or a generic item list. Each resume restarts a loader that reads
 * the list's type and name. onLoadFinished sends the type ordinal as a message to a main-thread
 * handler, which maps it to a ListType, creates a child fragment or keeps the current one, and
 * asks the hosting MainTabActivity to show it. The handler and the loader callbacks share
 * fragment, currentListType and mTitle.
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
import me.welretor.db.tables.ListTable;
import me.welretor.model.ListType;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.exhibitor.ExhibitorTabPagerFragment;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.speaker.SpeakerListFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link Fragment} router class that instantiates and shows a {@code fragment}
 * whose subclass type depends on the type of the list in the list table with the
 * specified id.
 * <p/>
 * The type of {@code fragment} instantiated depends on the list type of the selected list:<br>
 * <ul>
 * <li>Sessions -> {@link MainAgendaFragment}</li>
 * <li>Exhibitors -> {@link ExhibitorTabPagerFragment}</li>
 * <li>Speakers -> {@link SpeakerListFragment}</li>
 * <li>All others -> {@link BaseItemsListFragment}</li>
 * </ul>
 * <p/>
 *
 */
public class ListRouterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id, also used as the message code the handler checks.
     */
    private static final int LIST_TYPE_LOADER_ID = 138;

    private Context mContext;
    /**
     * Child fragment last shown; kept across resumes so that an unchanged list type reuses it.
     */
    private Fragment fragment;
    private String mListId;
    private String mTitle;
    private ListType currentListType;

    /**
     * The list id goes under "ARGS" and the title under "TITLE"; the speaker and generic list
     * fragments receive this same bundle, so they see the same keys.
     */
    public static ListRouterFragment createInstance(String listId, String title) {
        ListRouterFragment frag = new ListRouterFragment();

        Bundle args = new Bundle();
        args.putString("ARGS", listId);
        args.putString("TITLE", title);
        frag.setArguments(args);

        return frag;
    }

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
        this.mListId = getArguments().getString("ARGS");
        // An empty id cannot be looked up; finish only schedules the close, so onCreate still goes
        // on to read the title.
        if (StringUtils.isEmpty(mListId)) {
            Toast.makeText(mContext, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        mTitle = getArguments().getString("TITLE");

    }

    @Override
    public void onResume() {
        super.onResume();
        // restartLoader rather than initLoader, so the list type is read afresh on every resume
        // and a changed type swaps the child screen.
        getLoaderManager().restartLoader(LIST_TYPE_LOADER_ID, null, this);
    }

    /**
     * Bound to the main looper, so the fragment switch runs on the UI thread after onLoadFinished
     * has returned, outside the loader callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == LIST_TYPE_LOADER_ID) {
                int listType = message.arg1;

                ListType type;
                try {
                    // An ordinal outside the enum's range, whether negative or too large, throws
                    // and falls back to REGULAR.
                    type = ListType.values()[listType];
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    type = ListType.REGULAR;
                }

                // Example: a list first loaded as AGENDA and resumed as AGENDA keeps its
                // MainAgendaFragment; if it comes back as SPEAKERS, a new SpeakerListFragment
                // replaces it.
                switch (type) {
                    case AGENDA:
                        // Only create the fragment the first time or if the list type has changed
                        if (fragment == null || (currentListType != type && !(fragment instanceof MainAgendaFragment))) {
                            fragment = MainAgendaFragment.createInstance(mListId, mTitle);
                        }
                        break;
                    case SPEAKERS:
                        // Only create the fragment the first time or if the list type has changed
                        if (fragment == null || (currentListType != type && !(fragment instanceof SpeakerListFragment))) {
                            fragment = new SpeakerListFragment();
                            fragment.setArguments(getArguments());
                        }
                        break;
                    case EXHIBITORS:
                        // Only create the fragment the first time or if the list type has changed
                        if (fragment == null || (currentListType != type && !(fragment instanceof ExhibitorTabPagerFragment))) {
                            fragment = ExhibitorTabPagerFragment.createInstance(mListId, mTitle);
                        }
                        break;

                    default:
                        // Only create the fragment the first time or if the list type has changed
                        if (fragment == null || (currentListType != type && !(fragment instanceof BaseItemsListFragment))) {
                            fragment = new BaseItemsListFragment();
                            fragment.setArguments(getArguments());
                        }
                        break;
                }

                // Recorded after the switch so that the next message compares against this type.
                currentListType = type;

                // getActivity is null once the fragment is detached, so nothing is shown then; the
                // host must be a MainTabActivity for the cast to work.
                if (fragment != null && getActivity() != null) {
                    ((MainTabActivity) getActivity()).showFragment(fragment);
                }
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries only the type and name columns for this list id, with no selection or sort
        // order.
        return new CursorLoader(mContext,
                ListTable.buildGetListTypeByListIdUri(mListId),
                new String[]{
                        "type", "name"}, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Starts as REGULAR, so a null or empty cursor, or a failed read such as a missing column,
        // routes to the generic list.
        int listType = ListType.REGULAR.ordinal();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    listType = cursor.getInt(cursor.getColumnIndex("type"));
                    // A title passed in the arguments wins; the list's stored name is used only
                    // when none was given.
                    if (StringUtils.isEmpty(mTitle)) {
                        mTitle = cursor.getString(cursor.getColumnIndex("name"));
                    }
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    listType = ListType.REGULAR.ordinal();
                }
            }
        }

        // The type travels as arg1 to the handler instead of being acted on inside the loader
        // callback.
        Message msg = new Message();
        msg.what = LIST_TYPE_LOADER_ID;
        msg.arg1 = listType;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
