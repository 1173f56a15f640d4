/*
 * Serializable result of loading one session's details: the item and its parent, linked speakers
 * and exhibitors, files, surveys, child sessions, a poll flag and a query status. Callers fill it
 * through the setters, and the details screen reads it, using the status to tell success from
 * failure. ItemLink wraps one row of a speaker query so the horizontal person list can show it.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

import org.apache.commons.lang3.StringUtils;

public class SessionDetailViewModel implements Serializable {

    /**
     * Status codes checked by SessionDetailsFragment; any other value, including the default 0, is
     * handled as a successful load.
     */
    public static final int NOT_FOUND = 3;
    public static final int ERROR = 2;

    private Item parentItem;
    private Item item;
    private List<ItemLink> speakers;
    private List<ItemLink> exhibitors;
    private List<ItemFile> itemFiles;
    private List<Survey> surveys;
    /**
     * False until set, so a model built only with a status reports no polls.
     */
    private boolean hasPolls = false;
    private List<Item> sessions;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int queryStatus;

    public SessionDetailViewModel() {
    }

    /**
     * Used for failure results such as new SessionDetailViewModel(ERROR), where every other field
     * stays null.
     */
    public SessionDetailViewModel(int queryStatus) {
        this.queryStatus = queryStatus;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getParentItem() {
        return parentItem;
    }

    public void setParentItem(Item parentItem) {
        this.parentItem = parentItem;
    }

    public List<ItemLink> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<ItemLink> speakers) {
        this.speakers = speakers;
    }

    public List<ItemLink> getExhibitors() {
        return exhibitors;
    }

    public void setExhibitors(List<ItemLink> exhibitors) {
        this.exhibitors = exhibitors;
    }

    public int getQueryStatus() {
        return queryStatus;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public void setItemFiles(List<ItemFile> itemFiles) {
        this.itemFiles = itemFiles;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<Survey> surveys) {
        this.surveys = surveys;
    }

    public boolean hasPolls() {
        return hasPolls;
    }

    public void setHasPolls(boolean hasPolls) {
        this.hasPolls = hasPolls;
    }

    public List<Item> getSessions() {
        return sessions;
    }

    public void setSessions(List<Item> sessions) {
        this.sessions = sessions;
    }

    boolean isLinkedToBooth(){
        // Requires item to be set; a booth identifier that is empty or only whitespace counts as
        // not linked.
        return StringUtils.isNotBlank(item.getBoothIdentifier());
    }

    /**
     * For compatibility with the HorizontalPersonListView we will
     * implement this interface for assigned speakers and hosts.
     */
    public static class ItemLink implements HorizontalPersonListView.Person, Serializable {

        /**
         * Orders links by last name ignoring case, so "adams" sorts before "Baker"; both last
         * names must be non-null.
         */
        public static Comparator<ItemLink> COMPARE_BY_LAST_NAME = new Comparator<ItemLink>() {

            @Override
            public int compare(ItemLink one, ItemLink other) {
                return one.lastName.compareToIgnoreCase(other.lastName);
            }
        };

        public String id;
        public String name;
        public String lastName;
        public String imageUrl;
        public String title;
        public String company;
        public String itemRelationshipType;

        // Column order of the session speakers query
        public ItemLink(Cursor cursor) {
            // Reads columns 1 through 7 by fixed position and skips column 0; the cursor must
            // already be on a row, and the query's column order must match.
            id = cursor.getString(1);
            name = cursor.getString(2);
            lastName = cursor.getString(3);
            imageUrl = cursor.getString(4);
            title = cursor.getString(5);
            company = cursor.getString(6);
            itemRelationshipType = cursor.getString(7);
        }

        public String getLastName() {
            return lastName;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany() {
            return company;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public PersonType getPersonType() {
            // Every link reports itself as a speaker; itemRelationshipType is not used to choose
            // the type.
            return PersonType.SPEAKER;
        }

    }

}
