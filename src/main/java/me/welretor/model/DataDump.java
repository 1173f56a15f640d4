/*
 * Carries one data sync response: one list per cached model type, each filled by Gson and read
 * through its getter by the code that stores the dump. A list the response leaves out stays null
 * rather than empty, so readers must check for null before iterating. Entries use BaseModel's
 * disabled flag to mark deletions, which models such as BeaconMessage and Booth turn into provider
 * deletes. Only toString does any work, and it reports list sizes, not contents.
 */
package me.welretor.model;

import java.util.List;

/**
 * The event's data, as returned by the data sync (admin/datasync): every list holds the objects
 * changed since the last sync; a disabled object is to be deleted from the cache.
 */
public class DataDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * Every list is written only by Gson. There are no setters, so a dump cannot be changed
     * through this class once parsed.
     */
    private List<ListConfig> lists;
    private List<Filter> filters;
    private List<FilterGroup> filterGroups;
    private List<Item> items;
    private List<UserGroup> userGroups;
    private List<Survey> surveys;
    private List<SurveyQuestion> surveyQuestions;
    private List<ItemRelationship> itemRelationships;
    private List<ItemFile> itemFiles;
    /**
     * File resolves to this package's model type, since no java.io.File is imported.
     */
    private List<File> files;
    private List<Poll> polls;
    private List<SurveyItemMapping> surveyItemMappings;
    private List<SurveyListMapping> surveyListMappings;
    private List<UserExhibitorMapping> userExhibitorMappings;
    private List<BeaconMessage> beaconMessages;
    private List<Badge> badges;
    private List<ExhibitorPortalMapping> exhibitorPortalMappings;
    /**
     * A new list type needs a field here, a getter and an entry in toString.
     */
    private List<MapLevel> mapLevels;

    /**
     * Returns the parsed list itself, not a copy, or null when the response had none.
     */
    public List<ListConfig> getLists() {
        return lists;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<FilterGroup> getFilterGroups() {
        return filterGroups;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public List<SurveyQuestion> getSurveyQuestions() {
        return surveyQuestions;
    }

    public List<ItemRelationship> getItemRelationships() {
        return itemRelationships;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public List<File> getFiles() {
        return files;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public List<SurveyItemMapping> getSurveyItemMappings() {
        return surveyItemMappings;
    }

    public List<SurveyListMapping> getSurveyListMappings() {
        return surveyListMappings;
    }

    public List<UserExhibitorMapping> getUserExhibitorMappings() {
        return userExhibitorMappings;
    }

    public List<BeaconMessage> getBeaconMessages() {
        return beaconMessages;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public List<ExhibitorPortalMapping> getExhibitorPortalMappings() {
        return exhibitorPortalMappings;
    }

    public List<MapLevel> getMapLevels() {
        return mapLevels;
    }

    @Override
    public String toString() {
        // Prints how many objects each list holds and counts a null list as 0, so logging a dump
        // never throws on a missing list. For example, a dump with 12 items and no filters list
        // shows items=12, filters=0.
        return "DataDump{" +
                "lists=" + (lists != null ? lists.size() : 0) +
                ", filters=" + (filters != null ? filters.size() : 0) +
                ", filterGroups=" + (filterGroups != null ? filterGroups.size() : 0) +
                ", items=" + (items != null ? items.size() : 0) +
                ", userGroups=" + (userGroups != null ? userGroups.size() : 0) +
                ", surveys=" + (surveys != null ? surveys.size() : 0) +
                ", surveyQuestions=" + (surveyQuestions != null ? surveyQuestions.size() : 0) +
                ", itemRelationships=" + (itemRelationships != null ? itemRelationships.size() : 0) +
                ", itemFiles=" + (itemFiles != null ? itemFiles.size() : 0) +
                ", files=" + (files != null ? files.size() : 0) +
                ", polls=" + (polls != null ? polls.size() : 0) +
                ", surveyItemMappings=" + (surveyItemMappings != null ? surveyItemMappings.size() : 0) +
                ", surveyListMappings=" + (surveyListMappings != null ? surveyListMappings.size() : 0) +
                ", userExhibitorMappings=" + (userExhibitorMappings != null ? userExhibitorMappings.size() : 0) +
                ", beaconMessages=" + (beaconMessages != null ? beaconMessages.size() : 0) +
                ", badges=" + (badges != null ? badges.size() : 0) +
                ", exhibitorPortalMappings=" + (exhibitorPortalMappings != null ? exhibitorPortalMappings.size() : 0) +
                ", mapLevels=" + (mapLevels != null ? mapLevels.size() : 0) +
                '}';
    }
}
