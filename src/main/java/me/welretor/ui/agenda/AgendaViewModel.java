/*
 * Holds one row of an agenda list, which is a session item, a meeting or a day header, each with
 * start and end dates so rows can be sorted by start time. compareTo orders rows by start date
 * and, on a tie, puts a day header before items and meetings.
 */
package me.welretor.ui.agenda;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

import me.welretor.db.spec.Meeting;
import me.welretor.model.Item;
import me.welretor.model.MeetingModel;

public class AgendaViewModel implements Serializable,Comparable<AgendaViewModel> {
    protected static final int AGENDA_TYPE =0;
    protected static final int DATE_TYPE =1;
    protected static final int MEETING_TYPE = 2;

    int microSessionsCount;
    int type;
    Item item;
    String dayString;
    Date startDate;
    Date endDate;
    MeetingModel meeting;

   /**
    * Reads a fixed column layout by index: id 1, name 3, description 4, start 6 and end 7 as epoch
    * milliseconds, location 8, colors 10, parent id 12 and booth 13. The query must keep that
    * order.
    */
   public AgendaViewModel(Cursor cursor) {
    this.type = AGENDA_TYPE;
    this.item=new Item();
    this.item.setId(cursor.getString(1));
    this.item.setName(cursor.getString(3));
    this.item.setDescription(cursor.getString(4));
    this.item.setLocation(cursor.getString(8));
    this.item.setColors(cursor.getString(10));
    this.item.setStartDate(new Date(cursor.getLong(6)));
    this.item.setEndDate(new Date(cursor.getLong(7)));
    this.item.setParentItemId(cursor.getString(12));
    this.item.setBoothIdentifier(cursor.getString(13));
    startDate = item.getStartDate();
    endDate = item.getEndDate();
    }

    public AgendaViewModel(Meeting meeting) {
        this.type = MEETING_TYPE;
        this.meeting = new MeetingModel(meeting);
        this.startDate = new Date(meeting.getStartTime());
        this.endDate = new Date(meeting.getEndTime());
    }

    public AgendaViewModel(Item item) {
        this.type = AGENDA_TYPE;
        this.item = item;
        startDate = item.getStartDate();
        endDate = item.getEndDate();
    }

    /**
     * A day header: start and end share one Date built from epochMillis, and dayString carries its
     * label.
     */
    public AgendaViewModel(long epochMillis,String dayString) {
        this.type = DATE_TYPE;
        this.item = new Item();
        item.setStartDate(new Date(epochMillis));
        item.setEndDate(item.getStartDate());
        this.dayString = dayString;
        startDate = item.getStartDate();
        endDate = item.getEndDate();
    }

    public Item getItem() {
        return item;
    }

    public MeetingModel getMeeting() {
        return meeting;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Ties give -1 for a header against an item or meeting, 1 for the reverse, and 0 otherwise.
     * For example, a header and a session both starting at the same instant sort header first.
     */
    @Override
    public int compareTo(AgendaViewModel anotherAgendaViewModel) {
        int result = -1;
        if (startDate.equals(anotherAgendaViewModel.startDate)) {

            if ((type == DATE_TYPE)
                    && ((anotherAgendaViewModel.type == AGENDA_TYPE)
                    || (anotherAgendaViewModel.type == MEETING_TYPE))) {
                result = -1;
            } else if ((type != DATE_TYPE) && (anotherAgendaViewModel.type == DATE_TYPE)) {
                result = 1;
            } else {
                result = 0;
            }
        } else {
            result = startDate.compareTo(anotherAgendaViewModel.startDate);
        }
        return result;
    }
}
