package me.welretor.model;

import android.database.Cursor;

/**
 * A group of filters of a list (e.g. the categories of exhibitors or the session tracks). Its
 * columns are kept on each filter row of the filter table.
 */
public class FilterGroup extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String name;
    private String listId;
    private String type;

    public FilterGroup() {
    }

    /** A filter group from a row of the filter table. */
    public FilterGroup(Cursor cursor) {
        // The group is read from a filter row. Filters of one group give equal FilterGroups,
        // because equality is by id.
        this.id = cursorString(cursor, "filter_group_id");
        this.name = cursorString(cursor, "filter_group_name");
        // This is the list the group belongs to.
        this.listId = cursorString(cursor, "list_id");
        this.type = cursorString(cursor, "filter_group_type");
    }

    public String getName() {
        return name;
    }

    public String getListId() {
        return listId;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "FilterGroup{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", listId='" + listId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
