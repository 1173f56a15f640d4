/*
 * Represents a filter inside a filter group, built from a cursor row or through setters and
 * written back as ContentValues. When getContentValuesForFilters gets no group, it queries the
 * application's content resolver for the group by filterGroupId. It then copies the group's name,
 * list id and type into the row. A null argument therefore causes a blocking database query.
 */
package me.welretor.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.FilterTable;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

public class Filter extends BaseModel {
    private static final long serialVersionUID = -5950414976356967472L;

    private String name;
    private String filterGroupId;
    private String filterGroupName;
    private String listId;
    private String color;
    private boolean isApplied;


    /**
     * Leaves every field null or false, ready to be filled through the setters.
     */
    public Filter(){

    }

    /**
     * Reads by fixed column positions, which are not in field order: color comes from column 7 and
     * the applied flag from column 6. The applied flag is true for any value above 0.
     */
    public Filter(Cursor cur){
        this.setId(cur.getString(1));
        this.filterGroupId = cur.getString(2);
        this.name=cur.getString(3);
        this.filterGroupName = cur.getString(4);
        this.listId = cur.getString(5);
        this.color = cur.getString(7);
        this.isApplied = cur.getInt(6) > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterGroupId() {
        return filterGroupId;
    }

    public void setFilterGroupId(String filterGroupId) {
        this.filterGroupId = filterGroupId;
    }

    public String getFilterGroupName() {
        return filterGroupName;
    }

    public void setFilterGroupName(String filterGroupName) {
        this.filterGroupName = filterGroupName;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isApplied() {
        return isApplied;
    }

    public void setApplied(boolean applied) {
        isApplied = applied;
    }

    public ContentValues getContentValuesForFilters(FilterGroup filterGroup) {
        // The keys must match the table's column names exactly, including filer_is_applied as
        // written. A boolean is stored in its ContentValues boolean form.
        ContentValues cv = new ContentValues();
        cv.put("filter_id", id);
        cv.put("filter_name", name);
        cv.put("filter_group_id", filterGroupId);
        cv.put("color", color);
        cv.put("filer_is_applied", isApplied);
        if(filterGroup == null) { // look up the group to fill in its columns
            WelreTorApplication app = WelreTorApplication.getInstance();
            ContentResolver resolver = app.getContentResolver();

            // Queries the rows for this filter's group id with the group projection; the resolver
            // may return null.
            Cursor c = resolver.query(
                    FilterTable.buildFilterByGroupId(filterGroupId),
                    UtilCursor.IFilterGroupQuery.PROJECTION,
                    null,
                    null,
                    null
            );

            // dumpCursor prints every row to standard output and then returns the cursor to its
            // starting position. That is why the moveToNext below still lands on the first row.
            DatabaseUtils.dumpCursor(c);

            try {
                // Only the first matching row is used. When no row matches, filterGroup stays
                // null.
                if (c != null && c.moveToNext()) {
                    filterGroup = new FilterGroup(c);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
            } finally {
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }

        // When no group is available, the three group columns are absent rather than null, so an
        // update keeps their stored values.
        if(filterGroup != null) {
            cv.put("filter_group_name", filterGroup.getName());
            cv.put("list_id", filterGroup.getListId());
            cv.put("filter_group_type", filterGroup.getType());
        }

        return cv;
    }

    @Override
    public String toString() {
        // color and isApplied are not printed.
        return "Filter [name=" + name + ", filterGroupId=" + filterGroupId
                + ", filterGroupName=" + filterGroupName + ", listId=" + listId
                + ", id=" + getId() + ", _class=" + _class + ", updated="
                + updated + "]";
    }
}
