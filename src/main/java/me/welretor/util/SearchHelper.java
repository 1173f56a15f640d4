/*
 * Inflates the global search menu into an options menu and connects its GlobalSearchView to a
 * SearchHandler, so that each submitted query goes to onSearch and each cancel goes to
 * onSearchClose. A shorter overload starts the search input hidden.
 */
package me.welretor.util;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.views.GlobalSearchView;

public class SearchHelper {

    public interface SearchHandler{
        void onSearch(String queryString);
        void onSearchClose();
    }

    public static void setupQuickSearch(Menu menu, MenuInflater inflater,
                                        SearchHandler callback, boolean isIconifiedDefault) {

        inflater.inflate(R.menu.global_search_menu, menu);

        final MenuItem searchViewMenuItem = menu.findItem(R.id.menu_search);
        // If the menu item has no action view, the menu stays inflated but no listener is
        // attached, so the callback is never called.
        GlobalSearchView searchView = (GlobalSearchView) searchViewMenuItem.getActionView();
        if (searchView != null) {
            // The input is shown at once only when isIconifiedDefault is false.
            searchView.setInputVisible(!isIconifiedDefault, false);
            searchView.setSearchListener(new GlobalSearchView.SearchListener() {

                @Override
                public void search(String queryString) {
                    callback.onSearch(queryString);

                }

                @Override
                public void cancel() {
                    callback.onSearchClose();
                }
            });
        }

    }

    public static void setupQuickSearch(Menu menu, MenuInflater inflater,
                                        SearchHandler callback) {
        // Defaults to iconified, so the search input starts hidden.
        setupQuickSearch(menu, inflater, callback, true);
    }

}
