/*
 * Represents one user's showup for an item. It is built either empty or from a database cursor
 * row, and written back through getContentValues. It also acts as a person entry for
 * HorizontalPersonListView, presenting the user's name, image and id.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

public class Showup extends BaseModel implements HorizontalPersonListView.Person {

    private static final long serialVersionUID = 1L;

    private Item item;

    private User user;

    public Showup() {

    }

    /**
     * Reads a fixed column order: 1 item id, 2 first name, 3 last name, 4 user id, 5 image url.
     * Column 0 is not read, and only the id is set on the new Item.
     */
    public Showup(Cursor cursor) {
        Item item = new Item();
        item.setId(cursor.getString(1));
        setItem(item);
        User user = new User();
        user.setId(cursor.getString(4));
        user.setFirstName(cursor.getString(2));
        user.setLastName(cursor.getString(3));
        user.setImageUrl(cursor.getString(5));
        setUser(user);
    }

    /**
     * @return the item
     */
    public Item getItem() {
        return item;
    }

    /**
     * @param item the item to set
     */
    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * @return the user
     */
    public User getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * item and user must both be non-null, since each is dereferenced.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("session_id", item.getId());
        cv.put("user_id", user.getUserId());
        cv.put("user_first_name", user.getFirstName());
        cv.put("user_last_name", user.getLastName());
        cv.put("user_image_url", user.getImageUrl());
        return cv;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The inherited state and the exact class must both match before item and user are
        // compared, so a subclass instance never equals a Showup.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        Showup other = (Showup) obj;
        if (item == null) {
            if (other.item != null)
                return false;
        } else if (!item.equals(other.item))
            return false;
        if (user == null) {
            if (other.user != null)
                return false;
        } else if (!user.equals(other.user))
            return false;
        return true;
    }

    @Override
    public String getName() {
        // Joins first and last name with one space, so A and B give A B. A missing part appears as
        // the text null.
        return getUser() != null ? getUser().getFirstName() + " " + getUser().getLastName() : null;
    }

    @Override
    public String getImageUrl() {
        return getUser() != null ? getUser().getImageUrl() : null;
    }

    @Override
    public HorizontalPersonListView.Person.PersonType getPersonType() {
        return HorizontalPersonListView.Person.PersonType.USER;
    }

    @Override
    public String getId() {
        // Returns the user's id rather than this record's own id, so user must be non-null here.
        return user.getId();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((item == null) ? 0 : item.hashCode());
        result = prime * result + ((user == null) ? 0 : user.hashCode());
        return result;
    }
}
