/*
 * Stores a downloaded full data dump, then updates the app state that depends on it. cache writes
 * the dump through DBLoader first, then keeps any map levels, records the newest update time
 * across the dump's lists as the "admin/datasync" sync time, and sends the set of beacon ids to
 * the beacon service. It then marks the DATA_DUMP API timer and may start the offline file
 * download service. Each step runs only after the previous one returns, so an exception from the
 * database write skips everything after it.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.cache.DBLoader;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ibeacon.BeaconService;
import me.welretor.model.Badge;
import me.welretor.model.BaseModel;
import me.welretor.model.BeaconMessage;
import me.welretor.model.DataDump;
import me.welretor.model.File;
import me.welretor.model.Filter;
import me.welretor.model.FilterGroup;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.ItemRelationship;
import me.welretor.model.ListConfig;
import me.welretor.model.Poll;
import me.welretor.model.UserGroup;
import me.welretor.util.CloudConfigFileManager;

public class DataDumpDAO extends BaseDao {
    /**
     * The dump is written to the database before any derived state is touched. If cacheDataDump
     * throws, the exception leaves this method, so the sync time is not advanced and the beacon
     * service is not told about data that was never stored.
     */
    @Override
    public void cache(Context context, BaseModel data, Object... args) throws Exception {
        DataDump dataDump = (DataDump)data;
        
        DBLoader dbLoader = new DBLoader(context);
        dbLoader.cacheDataDump(dataDump);
        
        // Map levels are handed to StateManager only when the dump has at least one. A null or
        // empty list makes no keepMapLevels call, so whatever was kept earlier is not replaced
        // here.
        if(dataDump.getMapLevels() != null && !dataDump.getMapLevels().isEmpty()) {
            StateManager.keepMapLevels(WelreTorApplication.getInstance(), dataDump.getMapLevels());
        }
        
        saveRecentlyModifiedTime(dataDump);
        updateBeaconRegion(dataDump,context);
        ApiTimer.mark(ApiTimer.TimedApi.DATA_DUMP);
        
        // The downloads start only when two conditions hold: the cloud config setting is on (read
        // as off when absent, because the default passed is false), and the user has allowed
        // offline downloads.
        if(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_OFFLINE_FILES_DOWNLOAD, false) && StateManager.hasOfflineFilesDownloadAllowedByUser(context)) {
        	DownloadFileService.startFileDownloadService(context);
        }
    }

    @Override
    public String type() {
        return "DataDump";
    }
    
	/**
	 * Does nothing unless the application has a beacon manager and the dump holds at least one
	 * beacon message. Otherwise it collects the distinct beacon ids from the messages and starts
	 * BeaconService with the action "updateBeaconRegion".
	 */
	private void updateBeaconRegion(DataDump dataDump, Context context) {
		if (WelreTorApplication.getInstance().getBeaconManager() != null) {
			String beaconId = null;
			ArrayList<String> beaconUUIDlist = new ArrayList<String>();
			// The set removes repeated ids before they are copied into the list the intent needs.
			// For example, messages with ids A, A and B produce a two-element list. Its order
			// follows the HashSet's iteration, not the message order.
			HashSet<String> beaconUUIDSet = new HashSet<String>();
			List<BeaconMessage> beaconMessages = dataDump
					.getBeaconMessages();
				if ((beaconMessages != null) && (!beaconMessages.isEmpty())) {
					for (BeaconMessage beaconMessage : beaconMessages) {
						beaconId = beaconMessage.getBeaconId();
						beaconUUIDSet.add(beaconId);
					}
					beaconUUIDlist.addAll(beaconUUIDSet);
					Intent serviceIntent = BeaconService.createIntent(context,
							beaconUUIDlist, "updateBeaconRegion");
					context.startService(serviceIntent);
				}
		}
	}
    	
	/**
	 * A dump with no datable objects gives a null date. In that case the stored sync time is left
	 * as it was, rather than being cleared.
	 */
	private void saveRecentlyModifiedTime(DataDump dataDump) {
	    Date date = getTimeForMostRecentlyModifiedObject(dataDump);
	    if(date != null) {
	    	StateManager.setAPISyncTime(WelreTorApplication.getInstance().getApplicationContext(), "admin/datasync", date);
	    }
	}
	
	/**
	 * Finds the latest update time in each non-empty list of the dump and returns the newest of
	 * those, or null if every list is null or empty. Collections.sort reorders the dump's own
	 * lists in place, so after this runs they are in TimingsComparator order.
	 */
	private Date getTimeForMostRecentlyModifiedObject(DataDump dataDump) {   		
		List<Date> dates = new ArrayList<Date>();
		List<ListConfig> lists = dataDump.getLists();
		List<UserGroup> userGroups = dataDump.getUserGroups();
		List<Item> items = dataDump.getItems();
		List<ItemRelationship> itemRelationships = dataDump.getItemRelationships();
		List<ItemFile> itemFiles = dataDump.getItemFiles();
		List<File> files = dataDump.getFiles();
		List<Filter> filters = dataDump.getFilters();
		List<FilterGroup> filterGroups = dataDump.getFilterGroups();
		List<Poll> polls = dataDump.getPolls();
		List<BeaconMessage> beaconMessages = dataDump.getBeaconMessages();
		List<Badge> badges = dataDump.getBadges();
		Date maxDateLists = null, maxDateUserGroups = null, maxDateitems = null, 
		maxDateitemRelationship = null, maxDateitemFile = null, maxDateFile = null, 
		maxDateFilter = null, maxDateFilterGroups = null, maxDateBadges = null;
		// For each list, the last element after sorting with TimingsComparator is taken as that
		// list's latest update. Null or empty lists add nothing to dates.
		if(lists != null && !lists.isEmpty()) {
			Collections.sort(lists,new BaseModel.TimingsComparator());
			maxDateLists = lists.get(lists.size()-1).getUpdated();
			dates.add(maxDateLists);
		}
		if(userGroups != null && !userGroups.isEmpty()) {
			Collections.sort(userGroups,new BaseModel.TimingsComparator());
			maxDateUserGroups = userGroups.get(userGroups.size()-1).getUpdated();
			dates.add(maxDateUserGroups);
		}
		if(items != null && !items.isEmpty()) {
			Collections.sort(items,new BaseModel.TimingsComparator());
			maxDateitems = items.get(items.size()-1).getUpdated();
			dates.add(maxDateitems);
		}
		if(itemRelationships != null && !itemRelationships.isEmpty()) {
			Collections.sort(itemRelationships,new BaseModel.TimingsComparator());
			maxDateitemRelationship = itemRelationships.get(itemRelationships.size()-1).getUpdated();
			dates.add(maxDateitemRelationship);
		}
		if(itemFiles != null && !itemFiles.isEmpty()) {
			Collections.sort(itemFiles,new BaseModel.TimingsComparator());
			maxDateitemFile = itemFiles.get(itemFiles.size()-1).getUpdated();
			dates.add(maxDateitemFile);
		}
		if(files != null && !files.isEmpty()) {
			Collections.sort(files,new BaseModel.TimingsComparator());
			maxDateFile = files.get(files.size()-1).getUpdated();
			dates.add(maxDateFile);
		}
		if(filters != null && !filters.isEmpty()) {
			Collections.sort(filters,new BaseModel.TimingsComparator());
			maxDateFilter = filters.get(filters.size()-1).getUpdated();
			dates.add(maxDateFilter);
		}
		if(filterGroups != null && !filterGroups.isEmpty()) {
			Collections.sort(filterGroups,new BaseModel.TimingsComparator());
			maxDateFilterGroups = filterGroups.get(filterGroups.size()-1).getUpdated();
			dates.add(maxDateFilterGroups);
		}
		// Polls and beacon messages add their latest update time to dates in the same way as the
		// lists above.
		if(polls != null && !polls.isEmpty()) {
			Collections.sort(polls,new BaseModel.TimingsComparator());
			maxDateFilterGroups = polls.get(polls.size()-1).getUpdated();
			dates.add(maxDateFilterGroups);
		}
		
		if(beaconMessages != null && !beaconMessages.isEmpty()) {
			Collections.sort(beaconMessages,new BaseModel.TimingsComparator());
			maxDateFilterGroups = beaconMessages.get(beaconMessages.size()-1).getUpdated();
			dates.add(maxDateFilterGroups);
		}
		if(badges != null && !badges.isEmpty()) {
			Collections.sort(badges,new BaseModel.TimingsComparator());
			maxDateBadges = badges.get(badges.size()-1).getUpdated();
			dates.add(maxDateBadges);
		}
		// Date sorts by natural time order, so the last entry is the newest. For example, lists
		// latest at time 5, items at 9 and badges at 7 give a sorted list of 5, 7, 9, and 9 is
		// returned.
		Date date = null;
		if(!dates.isEmpty()) {
			Collections.sort(dates);
			date = dates.get(dates.size()-1);
		}
		return date;
	}

}
