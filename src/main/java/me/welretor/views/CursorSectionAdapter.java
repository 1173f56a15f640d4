package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

import me.welretor.R;

/**
 * A cursor adapter that puts a section header before each group of rows. Rows are grouped by the value of
 * one cursor column (the cursor must be sorted by it): by its first letter, or by the whole value once
 * {@link #setIsFullHeaderText(boolean)} is on. List positions count the headers, so callers turn a list
 * position into a cursor position with {@link #getPositionInAdaptor(int)}; getItem and getView do that
 * themselves. Sub-classes make and bind the rows (newView/bindView) as with any CursorAdapter.
 */
public abstract class CursorSectionAdapter extends CursorAdapter implements AdapterConfig {

    /**
     * getViewTypeCount returns 2, so these must stay 0 and 1.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_SECTION_HEADER = 1;
    private static final String END_DATE_COLUMN = "end_date";
    private static final String NON_LETTER_SECTION = "#";

    protected LayoutInflater mLayoutInflater;
    // List position of each section header -> the group value it stands for
    protected NavigableMap<Integer, String> sectionsIndexer = new TreeMap<>();
    protected boolean isSectionEnabled;
    private int mGroupColumn;
    private boolean mIsUser;
    private boolean mIsFullHeaderText;

    public CursorSectionAdapter(Context context, Cursor c, int groupColumn) {
        this(context, c, groupColumn, true);
    }

    public CursorSectionAdapter(Context context, Cursor c, int groupColumn, boolean haveSections) {
        // Flags 0: the adapter does not watch the cursor for changes.
        super(context, c, 0);
        mLayoutInflater = LayoutInflater.from(context);
        mGroupColumn = groupColumn;
        isSectionEnabled = haveSections;
        buildSections();
    }

    @Override
    public void setIsUser(boolean isUser) {
        mIsUser = isUser;
        rebuild();
    }

    /**
     * Headers show the whole group value (a list name, a date) instead of its first letter.
     */
    public void setIsFullHeaderText(boolean isFullHeaderText) {
        mIsFullHeaderText = isFullHeaderText;
        rebuild();
    }

    /**
     * Marks the adapter of the bookmarks list, which is always grouped (by the list each bookmarked item
     * belongs to).
     */
    public void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            isSectionEnabled = true;
            rebuild();
        }
    }

    public void setGroupByColumn(int groupColumn) {
        mGroupColumn = groupColumn;
        rebuild();
    }

    /**
     * The text shown for a group in its header; null shows the group value itself.
     */
    public String getGroupCustomFormat(Object groupValue) {
        return null;
    }

    /**
     * @return the cursor position of the row at the given list position (headers not counted)
     */
    public int getPositionInAdaptor(int position) {
        // Without sections, list and cursor positions are the same.
        if (!isSectionEnabled) {
            return position;
        }
        // headMap includes a header at this position. Example: rows A1, A2, B1 give headers at 0
        // and 3 (list: hA, A1, A2, hB, B1). List position 4 has headers 0 and 3 at or before it,
        // so cursor position 4 - 2 = 2 (B1).
        return position - sectionsIndexer.headMap(position, true).size();
    }

    /**
     * The list position of the first row that has not ended yet, in lists whose rows have an end date
     * (sessions); 0 for other lists.
     */
    @Override
    public int getTimeScrollIndex() {
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) {
            return 0;
        }
        int endDateColumn = cursor.getColumnIndex(END_DATE_COLUMN);
        if (endDateColumn < 0) {
            return 0;
        }
        int originalPosition = cursor.getPosition();
        long now = System.currentTimeMillis();
        int index = 0;
        if (cursor.moveToFirst()) {
            do {
                long end = cursor.getLong(endDateColumn);
                // An end date of 0 counts as none, so such rows are skipped.
                if (end > 0 && end >= now) {
                    index = getListPosition(cursor.getPosition());
                    break;
                }
            } while (cursor.moveToNext());
        }
        // The cursor is shared with row binding, so its position is put back.
        cursor.moveToPosition(originalPosition);
        return index;
    }

    /**
     * The reverse of getPositionInAdaptor. Each header at or before the running position pushes it
     * down one. Example with headers 0 and 3: cursor 2 becomes 3, then 4.
     */
    private int getListPosition(int cursorPosition) {
        if (!isSectionEnabled) {
            return cursorPosition;
        }
        int listPosition = cursorPosition;
        for (int headerPosition : sectionsIndexer.keySet()) {
            if (headerPosition <= listPosition) {
                listPosition++;
            } else {
                break;
            }
        }
        return listPosition;
    }

    private boolean isSectionHeader(int position) {
        return isSectionEnabled && sectionsIndexer.containsKey(position);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // a new cursor rebuilds the sections through notifyDataSetChanged; no cursor clears them
        Cursor old = super.swapCursor(newCursor);
        if (newCursor == null) {
            buildSections();
        }
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        buildSections();
        super.notifyDataSetChanged();
    }

    private void rebuild() {
        buildSections();
        // Calls the super-class method directly, since the override would build the sections a
        // second time.
        super.notifyDataSetChanged();
    }

    private void buildSections() {
        if (sectionsIndexer == null) {
            // called from the super-class constructor before the fields are set
            return;
        }
        sectionsIndexer.clear();
        Cursor cursor = getCursor();
        // A group column out of range gives no sections rather than an exception.
        if (!isSectionEnabled || cursor == null || cursor.isClosed()
                || mGroupColumn < 0 || mGroupColumn >= cursor.getColumnCount()) {
            return;
        }
        int originalPosition = cursor.getPosition();
        String previous = null;
        if (cursor.moveToFirst()) {
            do {
                String section = sectionOf(cursor.getString(mGroupColumn));
                // Relies on the cursor being sorted by the group column. An unsorted cursor gets a
                // header each time the value changes.
                if (previous == null || !previous.equals(section)) {
                    // Adding the headers already placed gives the header's list position. Example:
                    // the second group starting at cursor row 2 gets its header at 2 + 1 = 3.
                    sectionsIndexer.put(cursor.getPosition() + sectionsIndexer.size(), section);
                    previous = section;
                }
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(originalPosition);
    }

    private String sectionOf(String groupValue) {
        String value = groupValue == null ? "" : groupValue.trim();
        // An empty or null value keeps a section of its own, with an empty header.
        if (mIsFullHeaderText || value.isEmpty()) {
            return value;
        }
        String first = value.substring(0, 1).toUpperCase(Locale.getDefault());
        // Only lists of people put non-letter initials under "#". Other lists use the character
        // itself.
        if (mIsUser && !Character.isLetter(first.charAt(0))) {
            return NON_LETTER_SECTION;
        }
        return first;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty cursor shows no headers.
        if (!isSectionEnabled || count == 0) {
            return count;
        }
        return count + sectionsIndexer.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(getPositionInAdaptor(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            // Headers have no row id.
            return -1;
        }
        return super.getItemId(getPositionInAdaptor(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_SECTION_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With headers present the list asks isEnabled for each position, so headers cannot be
        // clicked.
        return !isSectionEnabled || sectionsIndexer.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(position, convertView, parent);
        }
        return super.getView(getPositionInAdaptor(position), convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(position, convertView, parent);
        }
        return super.getDropDownView(getPositionInAdaptor(position), convertView, parent);
    }

    private View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row view lacks the header text, so a header view is inflated in its place.
        if (view == null || view.findViewById(R.id.cursor_section_header_text) == null) {
            view = mLayoutInflater.inflate(R.layout.cursor_section_header, parent, false);
        }
        String group = sectionsIndexer.get(position);
        String customFormat = getGroupCustomFormat(group);
        ((TextView) view.findViewById(R.id.cursor_section_header_text))
                .setText(customFormat != null ? customFormat : group);
        return view;
    }
}
