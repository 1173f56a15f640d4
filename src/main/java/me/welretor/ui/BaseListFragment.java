package me.welretor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.GlobalSearchView;

import org.apache.commons.lang3.StringUtils;

/**
 * List fragment. The layout binds an AbsListView plus empty and loading views, with an optional
 * GlobalSearchView in the options menu.
 */
public class BaseListFragment extends BaseFragment {

    /**
     * Hides BaseFragment.ARGS with the same value.
     */
    public static final String ARGS = "ARGS";

    // The ListAdapter being used for to populate the list
    private ListAdapter mAdapter;
    // The ListView being used for the list. Can be either a ListView or GridView
    private AbsListView mList;
    protected TextView mEmptyView;
    protected View mLoadingView;
    protected GlobalSearchView globalSearchView;

    private boolean mListShown;

    private AdapterView.OnItemClickListener mOnClickListener;

    protected boolean isSearchEnabled = false;

    /**
     * One listener per fragment instance. onResume attaches it again to whatever search view
     * exists.
     */
    private GlobalSearchView.SearchListener mQueryTextListener = new GlobalSearchView.SearchListener() {
        @Override
        public void search(String text) {
            onSearch(text);
        }

        @Override
        public void cancel() {
            quitSearch();
        }
    };

    public void quitSearch() {
        ((MainTabActivity) getActivity()).changeBottomBarVisibility(true);
        globalSearchView.clearSearch();
        globalSearchView.setCancelButtonVisible(false);
        globalSearchView.setInputVisible(false, false);
        // Shows the title again now that the search input is collapsed.
        setDisplayShowTitleEnabled(true);
    }

    public boolean isSearchVisible() {
        return (globalSearchView!=null && !globalSearchView.isIconified());
    }

    /**
     * When using a GlobalSearchView, this method is called with the current search text.
     * By default we do nothing.
     *
     * @param query the search text
     */
    protected void onSearch(String query){
    }

    /**
     * Returns the layout inflated by onCreateView(LayoutInflater, ViewGroup, Bundle). You can
     * override this method to provide a custom layout for the list, so long as it still contains
     * an AbsListView with the ID base_list_list, which will be used as the list.
     * It should also contain a TextView with the ID base_list_empty_text to show text for lists
     * that are empty, and a view with the ID base_list_progress to show while loading.
     */
    public int getViewIdToInflate(){
        return R.layout.exception_eating_list_view;
    }

    /**
     * Inflates the layout from getViewIdToInflate() and binds the list, empty and loading views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The result is ignored. This class builds its own view below.
        super.onCreateView(inflater, container, savedInstanceState);

        mOnClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((AbsListView)parent, view, position, id);
            }
        };

        View root = inflater.inflate(getViewIdToInflate(), container, false);
        // If the layout lacks base_list_list, mList is null and the next lines throw.
        mList = (AbsListView)root.findViewById(R.id.base_list_list);
        ViewCompat.setNestedScrollingEnabled(mList, true);
        // The empty and loading views may be missing. setEmptyText and setListShown check for
        // null.
        mEmptyView = (TextView)root.findViewById(R.id.base_list_empty_text);
        mLoadingView = root.findViewById(R.id.base_list_progress);
        mList.setOnItemClickListener(mOnClickListener);
        return root;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The adapter is kept and not rebound to a new list view. After recreation a subclass must
        // call setListAdapter again, and because an adapter was already held, that call does not
        // show the list automatically.
        mList = null;
        mListShown = false;
        mOnClickListener= null;
        if (globalSearchView != null) {
            // Hides the keyboard while the search view is still attached.
            UIUtils.hideKeyboard(globalSearchView);
        }
        super.onDestroyView();
    }

    /**
     * This method will be called when an item in the list is selected. Subclasses should
     * override. Subclasses can call getAbsListView().getItemAtPosition(position) if they need to
     * access the data associated with the selected item.
     *
     * @param l        The list where the click happened
     * @param v        The view within the list that was clicked (this will be a view provided
     *                 by the adapter)
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Do nothing when clicked
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached if the fragment has enabled its options menu.
        if (isSearchEnabled()) {
            inflater.inflate(R.menu.global_search_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.menu_search);
            globalSearchView = (GlobalSearchView) searchItem.getActionView();
            globalSearchView.setSearchListener(mQueryTextListener);
            globalSearchView.setQueryHint(getActivity().getString(R.string.menu_search));
            globalSearchView.setInputVisible(expandInitialSearchTextField(), startSearchTextFieldFocused());
            // The title shows only while the search field is collapsed.
            setDisplayShowTitleEnabled(globalSearchView.isIconified());

            globalSearchView.setSearchIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainTabActivity) getActivity()).changeBottomBarVisibility(false);
                    setDisplayShowTitleEnabled(globalSearchView.isIconified());
                    // If the view reports itself iconified after the click, the leftover query is
                    // cleared.
                    if(globalSearchView.isIconified()){
                        globalSearchView.clearSearch();
                    }
                }
            });
        }
    }

    /**
     * Set the adapter for the list. The list is shown the first time an adapter is set.
     *
     * @param adapter Adapter for the list
     */
    public void setListAdapter(ListAdapter adapter) {
        // Checked before overwriting, so the list is shown automatically only when the first
        // non-null-preceded adapter is set.
        final boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true);
            }
        }
    }

    public AbsListView getAbsListView() {
        return mList;
    }

    /**
     * Get the ListAdapter being used by this Fragment to populate the list
     *
     * @return The ListAdapter being used by this Fragment for this list
     */
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * Set the default text displayed when the list adapter has no elements.
     *
     * @param text Default text to display when no rows are present in list adapter
     */
    public void setEmptyText(CharSequence text) {
        if (mEmptyView != null) mEmptyView.setText(text);
    }

    /**
     * isShowing state of list and show/hides loading animation if boolean is false.
     *
     * @param shown Boolean to set isShowing state of list, pass true to show list, and false for loading
     */
    public void setListShown(boolean shown) {
        // False shows the empty text and the progress view together. True hides both. Visibility
        // here does not depend on how many items the adapter has.
        if (mList != null) mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (mEmptyView != null)
            mEmptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
        if (mLoadingView != null)
            mLoadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    public boolean isSearchEnabled() {
        return isSearchEnabled;
    }

    public void setSearchEnabled(boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // While search is expanded, back collapses it and consumes the event instead of leaving
        // the screen.
        if(globalSearchView!=null && !globalSearchView.isIconified()){
            quitSearch();
            return true;
        }
        return super.onBackButtonPressed(keyCode);
    }

    protected boolean isSearch(){
        return false;
    }

    @Override
    public boolean changesToolbar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // TabFragmentActivity hosts get an up arrow. Every other host must be a MainTabActivity,
        // or the cast throws.
        if(activity instanceof TabFragmentActivity){
            setDisplayHomeAsUpEnabled(true);
        }else{
            ((MainTabActivity)getActivity()).resetToolbar();
        }
        if(globalSearchView!=null){
            // Syncs the title with the search state again and reattaches the listener after the
            // fragment returns.
            setDisplayShowTitleEnabled(globalSearchView.isIconified());
            globalSearchView.setSearchListener(mQueryTextListener);
        }
    }

    /**
     * @return true to expand the search text field initially, false otherwise
     */
    protected boolean expandInitialSearchTextField() {
        return false;
    }

    protected boolean startSearchTextFieldFocused() {
        return false;
    }

    protected boolean isSearchInputTextVisible() {
        return (globalSearchView!=null && !globalSearchView.isIconified());
    }

    @Nullable
    protected MetricBuilder buildListSearchMetric(@Nullable Cursor searchCursor, @Nullable GlobalSearchView globalSearchInputText, @NonNull String actionIdentifier){
        // Returns no metric when there is no view or its text is empty.
        if(globalSearchInputText!=null
                && StringUtils.isNotEmpty(globalSearchInputText.getText())){
            return buildListSearchMetric(searchCursor, globalSearchInputText.getText(), actionIdentifier);
        }

        return null;
    }
    @Nullable
    protected MetricBuilder buildListSearchMetric(@Nullable Cursor searchCursor, @Nullable String query, @NonNull String actionIdentifier){
        if(TextUtils.isEmpty(query)){
            return null;
        }
        // A null cursor counts as zero results. For example, query "tax" with a 12-row cursor
        // gives Count 12, and with no cursor gives Count 0.
        int count = 0;
        if(searchCursor!=null){
            count = searchCursor.getCount();
        }
        MetricBuilder metric =  MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(actionIdentifier)
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("Text", query)
                .addMetadata("Count", count);

        // Returned untracked. The caller must call track().
        return metric;
    }

}
