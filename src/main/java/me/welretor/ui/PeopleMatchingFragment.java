/*
 * Lets the user choose interest groups from a cursor-loaded list, up to MAX_CHECKED_ITEMS of them,
 * and saves the choice to the server. mCheckedGroups, keyed by cursor position, holds the shared
 * selection. getViewImpl seeds it from groups StateManager already stored, onItemSelection toggles
 * entries, setItemSelectedState copies it into each row's checkbox and the continue button, and
 * onSaveInstanceState keeps it across recreation. The continue button sends the checked ids
 * through createUserGroup, whose callback stores the user's returned groups and then either
 * finishes the onboarding activity or replaces the root container with mContinueToFragment.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.GroupTable;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

/**
 * This fragment displays the 'people matching' interests screen to user
 */
public class PeopleMatchingFragment extends AbstractListView implements UtilCursor.IGroupsQuery {
    private static final String IS_ONBOARDING = "isOnboarding";
    private static final String CHECKED_GROUPS_KEY = "checkedGroups";

    /**
     * Read from the application's resources once, when the class is initialised, and shared by
     * every instance.
     */
    private static final int MAX_CHECKED_ITEMS = WelreTorApplication.getInstance().getResources().getInteger(R.integer.number_of_tags_for_people_matching);
    private static final int USER_GROUPS_LOADER_ID = 204;

    /**
     * The screen shown after saving when not onboarding; the save callback creates a fresh
     * CUsersListFragment if this has been set to null.
     */
    private Fragment mContinueToFragment = new CUsersListFragment();

    private Context mContext;
    private ColoredButton mContinueButton;

    /**
     * The map is a HashMap because onSaveInstanceState stores it with putSerializable. Keys are
     * cursor positions, the same numbers getViewImpl and onItemSelection use.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, UserGroup> mCheckedGroups = new HashMap<>();
    /**
     * Ids of groups saved earlier, as strings. Each id is removed once its row has pre-checked it,
     * so a row that is rebound later is not seeded twice.
     */
    private List<String> persistedUserGroupIds = new ArrayList<>();
    /**
     * doOnceFlag and count stop the seeding in getViewImpl after MAX_CHECKED_ITEMS persisted
     * groups have been restored.
     */
    private boolean doOnceFlag = true;
    private int count = 0;

    /**
     * Build the fragment through this method: the save callback reads IS_ONBOARDING from
     * getArguments() and has no fallback if there are no arguments.
     */
    public static PeopleMatchingFragment createFragment(boolean isOnboarding) {
        Bundle args = new Bundle();
        args.putBoolean(IS_ONBOARDING, isOnboarding);
        PeopleMatchingFragment f = new PeopleMatchingFragment();
        f.setArguments(args);
        return f;
    }

    public void setContinueToFragment(Fragment continueToFragment) {
        mContinueToFragment = continueToFragment;

    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.people_matching_fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // mContext was set in onCreate, which runs before onCreateView, so the button colour comes
        // from the activity.
        mContinueButton = (ColoredButton) view.findViewById(R.id.people_matching_continue_button);
        mContinueButton.setData(getResources().getString(R.string.continue_text),
                UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The ids are sent in the map's iteration order, so their order is not
                        // defined.
                        List<UserGroup> checkedGroups = new ArrayList<UserGroup>(mCheckedGroups.values());
                        List<String> groupIds = new ArrayList<String>();
                        for (UserGroup ug : checkedGroups) {
                            groupIds.add(ug.getId());
                        }
                        createUserGroup(groupIds);

                    }
                });

        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        return "userGroups";
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public void addHeader(final ListView listView) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup listItem = (ViewGroup) inflater.inflate(R.layout.people_matching_listview_header, null);
        TextView headerTextView = (TextView) listItem
                .findViewById(R.id.people_matching_header_text);
        // The format argument is inserted into the string before it is parsed as HTML.
        String textMsg = String.format(getString(R.string.choose_2_tags), MAX_CHECKED_ITEMS);
        headerTextView.setText(Html.fromHtml(textMsg));
        // The header cannot be selected, so it does not take clicks. This is the single header row
        // that onItemSelection subtracts from the position.
        listView.addHeaderView(listItem, null, false);
    }

    class ViewHolder {
        protected CheckBox checkBox;
        protected TextView tag;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // A saved selection replaces the empty map, so checked rows survive recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CHECKED_GROUPS_KEY)) {
            mCheckedGroups = (HashMap<Integer, UserGroup>) savedInstanceState.get(CHECKED_GROUPS_KEY);
        }

        // These ids are consumed later, in getViewImpl, as the rows are bound.
        if (StateManager.hasUserSelectedGroup(getActivity())) {
            persistedUserGroupIds.addAll(StateManager.getUserSelectedGroups(mContext));
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);
        setFlockActionBarTitle(R.string.Networking);
        ListView listView = (ListView) getAbsListView();
        // A cache colour hint of 0 is transparent; multiple choice mode lets the list hold several
        // checked rows at once.
        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


    }

    @Override
    protected void getIntentArgs() {

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

    }

    @Override
    protected void onItemSelection(AbsListView l, View v, int position, long id) {
        // the list has one header row, so shift the position back by one
        int adjusted = position - 1;
        // The adjusted value is both the adapter index and the map key. For example, a click at
        // list position 3 reads cursor row 2 and toggles key 2, the same key getViewImpl uses
        // through cursor.getPosition().
        Cursor c = (Cursor) getAbstractAdapter().getItem(adjusted);
        UserGroup selectedGroup = new UserGroup(c);
        // ToggledTo starts as "on" and is overwritten with "off" only when an existing check is
        // removed.
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("selectGroup")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("Index", adjusted)
                .addMetadata("Count", getAbstractAdapter().getCount() - 1)
                .addMetadata("GroupId", selectedGroup.getId())
                .addMetadata("ToggledTo", "on");
        if (mCheckedGroups.containsKey(adjusted)) {
            mCheckedGroups.remove(adjusted);
            metricBuilder.addMetadata("ToggledTo", "off");
        } else {
            // When the cap is reached the map is left unchanged, and setItemSelectedState then
            // shows the clicked row as unchecked. For example, with a cap of 2 and two rows
            // checked, a click on a third row leaves it unchecked.
            if (mCheckedGroups.size() < MAX_CHECKED_ITEMS) { // Not allowed to check more than MAX_CHECKED_ITEMS items at a time.

                selectedGroup.setChecked(true);
                mCheckedGroups.put(adjusted, selectedGroup);
            }
        }
        metricBuilder.track();
        // Updates the clicked row's checkbox and the continue button from the map.
        setItemSelectedState(v, adjusted);
    }

    @Override
    protected void triggerDataSync() {


    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle bundle) {
        Uri uri;
        uri = GroupTable.NOT_HARDCODED_URI;

        return new CursorLoader(getActivity(),
                uri,
                UtilCursor.IGroupsQuery.PROJECTION, null, null,
                "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
    }


    @Override
    protected void goSearch() {

    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {

        // Column 1 holds the group id and column 2 the group name, following the order of
        // PROJECTION.
        int groupId = cursor.getInt(1);
        if (persistedUserGroupIds.contains(String.valueOf(groupId)) && doOnceFlag) {
            // pre-check the persisted groups until MAX_CHECKED_ITEMS of them have been restored
            UserGroup userGroup = new UserGroup(cursor);
            userGroup.setChecked(true);
            mCheckedGroups.put(cursor.getPosition(), userGroup);
            persistedUserGroupIds.remove(String.valueOf(groupId));

            count++;

            if (count == MAX_CHECKED_ITEMS) {
                doOnceFlag = false;
            }
        }

        // This runs on every bind, so scrolling also re-evaluates the continue button.
        setItemSelectedState(view, cursor.getPosition());

        String groupName = cursor.getString(2);

        TextView textView = (TextView) view.findViewById(R.id.tag_people_matching_textView);
        textView.setText(groupName);
    }

    @Override
    protected int getLoaderIdentifier() {
        return USER_GROUPS_LOADER_ID;
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v;

        v = getActivity().getLayoutInflater().inflate(R.layout.people_matching_list_item, viewGroup, false);


        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every UserGroup value must be Serializable, or saving the instance state fails.
        outState.putSerializable(CHECKED_GROUPS_KEY, mCheckedGroups);
    }

    private void createUserGroup(List<String> groupIds) {
        // A progress dialog is shown while the request runs. onError is empty, so a failed save
        // leaves this screen as it was.
        ServerApi.createUserGroup(groupIds, new NetworkRequestProgressDialogCallback<User>(mContext, R.string.people_matching, R.string.saving_your_interests) {
            @Override
            public void onResult(ApiResponse<User> response) {
                User user = response.getValue();
                // The selection is stored locally only when the server returned a user.
                if (user != null) {
                    StateManager.setHasUserSelectedGroup(WelreTorApplication.getInstance(), true);
                    StateManager.keepUserSelectedGroups(WelreTorApplication.getInstance(), user.getUserGroups());
                }
                // The response can arrive after the fragment has been detached, when getActivity()
                // would be null.
                if (isAdded()) {
                    Bundle args = getArguments();
                    boolean isOnboarding = args.getBoolean(IS_ONBOARDING);
                    //During onboarding this fragment finishes its own activity,
                    //otherwise it is replaced by mContinueToFragment.
                    if (isOnboarding) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if (mContinueToFragment == null) {
                            mContinueToFragment = new CUsersListFragment();
                        }
                        // Swaps in the next screen under the tag "Main", with fade animations on
                        // both the forward transaction and a back-stack pop.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.root_container, mContinueToFragment, "Main").commit();
                    }

                }
            }

            @Override
            public void onError(ResponseException ex) {
            }

        });
    }

    /**
     * The button shows only once the cap is reached, for example with both groups checked under a
     * cap of 2. Each animation runs only when the visibility actually changes, so repeated calls
     * from row binds do not restart it.
     */
    private void toggleDoneButtonState() {
        if (mCheckedGroups.size() >= MAX_CHECKED_ITEMS) {

            if (mContinueButton.getVisibility() != View.VISIBLE) {
                mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom_fast));
                mContinueButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mContinueButton.getVisibility() == View.VISIBLE) {
                mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom_fast));
                mContinueButton.setVisibility(View.GONE);
            }
        }
    }

    private void setItemSelectedState(View v, int pos) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.people_matching_checkBox);
        if (mCheckedGroups.containsKey(pos)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        toggleDoneButtonState();
    }

}
