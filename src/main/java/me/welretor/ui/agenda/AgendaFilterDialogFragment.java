/*
 * Reads the list's filters from FilterTable into parallel arrays of ids, labels and applied flags,
 * and shows them as a multi-choice dialog whose ticks live in mApplied and survive recreation.
 * Apply writes every filter's flag back, Clear unticks all of them and then writes, and Cancel
 * writes nothing. After writing, it notifies the filter, agenda and filter-status URIs so the
 * loaders watching them reload, and then calls the target fragment's onActivityResult directly.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang3.StringUtils;

/**
 * Lets the user choose the filters (session tracks and other filter groups) of an agenda list: the agenda then shows
 * only the sessions of the chosen filters. The choice is stored on the filter rows (filer_is_applied), which the
 * agenda queries read; the target fragment hears RESULT_OK once it is stored.
 */
public class AgendaFilterDialogFragment extends DialogFragment {

    /**
     * Argument key for the agenda list id.
     */
    private static final String LIST_ID = "list_id";
    /**
     * Saved-state key for the ticks not yet applied.
     */
    private static final String APPLIED = "applied";

    /**
     * loadFilters reads these columns by index 0 to 3, so this order and those reads must change
     * together.
     */
    private static final String[] FILTER_PROJECTION = {
            FilterTable.FilterColumns.FILTER_ID,
            FilterTable.FilterColumns.FILTER_NAME,
            FilterTable.FilterColumns.IS_APPLIED,
            FilterTable.FilterColumns.FILTER_GROUP_NAME
    };

    /**
     * The three arrays below are parallel: the same index is the same filter.
     */
    private String mListId;
    private String[] mFilterIds;
    private String[] mFilterNames;
    private boolean[] mApplied;

    public static AgendaFilterDialogFragment createInstance(String listId) {
        AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
        Bundle args = new Bundle();
        args.putString(LIST_ID, listId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListId = getArguments().getString(LIST_ID);
        // Filters are reloaded on every creation. Saved ticks replace the stored flags only when
        // the count still matches, so 5 saved flags over 4 loaded filters are dropped.
        loadFilters();
        if (savedInstanceState != null) {
            boolean[] applied = savedInstanceState.getBooleanArray(APPLIED);
            if (applied != null && applied.length == mApplied.length) {
                mApplied = applied;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.agenda_filter_title)
                .setNegativeButton(R.string.cancel, null);
        // With no filters the dialog shows only a message and Cancel, so Apply and Clear never run
        // on empty arrays.
        if (mFilterIds.length == 0) {
            return builder.setMessage(R.string.nothing_here_).create();
        }
        // The list starts ticked from mApplied, and the listener writes each change back into the
        // same array, which Apply reads.
        return builder.setMultiChoiceItems(mFilterNames, mApplied, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        mApplied[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.agenda_filter_apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyFilters();
                    }
                })
                .setNeutralButton(R.string.agenda_filter_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear unticks everything and stores it at once, without a separate
                        // Apply.
                        Arrays.fill(mApplied, false);
                        applyFilters();
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(APPLIED, mApplied);
    }

    /** The filters of the list, labelled with their group when the list has several groups. */
    private void loadFilters() {
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        List<Boolean> applied = new ArrayList<>();
        Cursor cursor = null;
        // A blank list id skips the query, which leaves empty arrays and the empty-message dialog.
        if (StringUtils.isNotBlank(mListId)) {
            cursor = getActivity().getContentResolver().query(FilterTable.buildFilterByListID(mListId),
                    FILTER_PROJECTION, null, null, FilterTable.DEFAULT_SORT_FILTERS);
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getString(0));
                    names.add(cursor.getString(1));
                    // The flag is stored as an int; any positive value counts as applied.
                    applied.add(cursor.getInt(2) > 0);
                    groups.add(cursor.getString(3));
                }
            } finally {
                cursor.close();
            }
        }
        // Labels get a group prefix only when there is more than one distinct group value,
        // counting null as one. For example, groups Track and Room give "Track: Design", while a
        // single group shows bare names. A blank group never gets a prefix.
        Set<String> distinctGroups = new LinkedHashSet<>(groups);
        mFilterIds = ids.toArray(new String[ids.size()]);
        mFilterNames = new String[ids.size()];
        mApplied = new boolean[ids.size()];
        for (int i = 0; i < mFilterIds.length; i++) {
            String group = groups.get(i);
            mFilterNames[i] = distinctGroups.size() > 1 && StringUtils.isNotBlank(group)
                    ? group + ": " + names.get(i) : names.get(i);
            mApplied[i] = applied.get(i);
        }
    }

    /** Stores the choice and tells the agenda screens and the target fragment. */
    private void applyFilters() {
        ContentResolver resolver = getActivity().getContentResolver();
        // Each update matches both the filter id and this dialog's list id.
        String selection = FilterTable.FilterColumns.FILTER_ID + " = ? AND " + FilterTable.FilterColumns.LIST_ID + " = ?";
        // Every filter is written, not only the ones that changed.
        for (int i = 0; i < mFilterIds.length; i++) {
            ContentValues values = new ContentValues();
            values.put(FilterTable.FilterColumns.IS_APPLIED, mApplied[i] ? 1 : 0);
            resolver.update(FilterTable.buildFilterById(mFilterIds[i]), values, selection, new String[]{mFilterIds[i], mListId});
        }
        resolver.notifyChange(FilterTable.CONTENT_URI, null);
        // the agenda of the list (its days and day lists) and its filter status
        resolver.notifyChange(ItemTable.buildAgendaUri(mListId, null, null), null);
        resolver.notifyChange(ItemTable.buildAgendaFilterStatusUri(mListId), null);

        Fragment target = getTargetFragment();
        if (target != null) {
            // The target is called directly with RESULT_OK and no data; without a target, the
            // stored flags and the notifications still take effect.
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
        }
    }
}
