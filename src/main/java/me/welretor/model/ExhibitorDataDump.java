/*
 * Carries a list of meetings on top of BaseModel. The list is only readable through
 * getMeetingList, which returns null while the field is unset.
 */
package me.welretor.model;

import java.util.List;

public class ExhibitorDataDump extends BaseModel {
	private static final long serialVersionUID = 1L;

    private List<MeetingModel> meetings;

    public List<MeetingModel> getMeetingList() {
        return meetings;
    }
}
