/*
 * Stores an exhibitor data dump by handing its meeting list to MeetingDAO.cacheAll. It then saves
 * the newest meeting update time as the "datasync?" sync time and marks the EXHIBITOR_DATA_DUMP
 * API timer. The sync time is saved only after the meetings are cached without an exception.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.model.BaseModel;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.MeetingModel;

public class ExhibitorDataDumpDAO extends BaseDao {
	@Override
	public void cache(Context context, BaseModel data, Object... args)
			throws Exception {
		ExhibitorDataDump exhibitorDataDump = (ExhibitorDataDump)data;
		List<MeetingModel> meetingList = exhibitorDataDump.getMeetingList() ;
		MeetingDAO meetingDAO = new MeetingDAO();
		meetingDAO.cacheAll(context, meetingList);
		saveRecentlyModifiedTime(exhibitorDataDump);
		ApiTimer.mark(ApiTimer.TimedApi.EXHIBITOR_DATA_DUMP);
	}

	@Override
	public String type() {
		return "ExhibitorDataDump";
	}
	
	/**
	 * If there are no meetings, the date is null and the stored sync time stays unchanged.
	 */
	private void saveRecentlyModifiedTime(ExhibitorDataDump exhibitorDataDump) {
	    Date date = getTimeForMostRecentlyModifiedObject(exhibitorDataDump);
	    if(date != null) {
	    	StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), "datasync?", date);
	    }
	}
	
	/**
	 * Only the meeting list is considered, so dates holds at most one entry and the closing sort
	 * only unwraps it. Sorting reorders the dump's meeting list in place.
	 */
	private Date getTimeForMostRecentlyModifiedObject(ExhibitorDataDump exhibitorDataDump) {   		
		List<Date> dates = new ArrayList<Date>();
		List<MeetingModel> meetings = exhibitorDataDump.getMeetingList();
		Date maxDateUserGroups = null;
		
		if(meetings != null && !meetings.isEmpty()) {
			Collections.sort(meetings,new BaseModel.TimingsComparator());
			maxDateUserGroups = meetings.get(meetings.size()-1).getUpdated();
			dates.add(maxDateUserGroups);
		}
		
		Date date = null;
		if(!dates.isEmpty()) {
			Collections.sort(dates);
			date = dates.get(dates.size()-1);
		}
		return date;
	}

}
