/*
 * Writes server data into the local SQLite database: follower and following links, the user list
 * with its group memberships, and a full data dump covering lists, filters, items, surveys, files,
 * polls, mappings, beacon messages and badges. Each public method opens one transaction on the
 * shared writable database, builds ContentValues rows and hands them to DBOperation, which
 * compiles one statement per table and binds each row. In the dump helpers, records flagged as
 * disabled become deletes keyed on their id column and the rest become inserts, with deletes run
 * first. Some helpers also notify content observers or call DownloadedFileCleaner for removed
 * files.
 */
package me.welretor.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import me.welretor.cache.offlinefile.DownloadedFileCleaner;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Badge;
import me.welretor.model.BeaconMessage;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorPortalMapping;
import me.welretor.model.File;
import me.welretor.model.Filter;
import me.welretor.model.FilterGroup;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.ItemRelationship;
import me.welretor.model.ListConfig;
import me.welretor.model.Poll;
import me.welretor.model.Survey;
import me.welretor.model.SurveyItemMapping;
import me.welretor.model.SurveyListMapping;
import me.welretor.model.SurveyQuestion;
import me.welretor.model.User;
import me.welretor.model.UserExhibitorMapping;
import me.welretor.model.UserGroup;
import me.welretor.util.DDLog;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Saves downloaded data to the local database.
 */
public class DBLoader {
    /**
     * Writable database handle; the same instance is given to mDBOperation, so its inserts and
     * deletes run inside the transactions this class begins and ends.
     */
    private final SQLiteDatabase mDb;
    private final Context mContext;
    /**
     * Called in cacheFiles and cacheItemFiles for each disabled file or item-file record, at the
     * moment the record is seen in the loop.
     */
    private final DownloadedFileCleaner mDownloadFilesCleaner;
    private final DBOperation mDBOperation;

    /**
     * Getting the writable database through DataBaseHelper can open, create or upgrade it on disk,
     * hence the worker-thread annotation; the application context is kept so the loader holds no
     * reference to a shorter-lived context.
     */
    @WorkerThread
    public DBLoader(Context context) {
        mDb = DataBaseHelper.getInstance(context).getWritableDatabase();
        mDBOperation = new DBOperation(mDb);
        mContext = context.getApplicationContext();
        mDownloadFilesCleaner = new DownloadedFileCleaner(mContext);
    }

    /**
     * Caches followers in our local DB
     *
     * @return true, if the operation is success
     */
    @WorkerThread
    public boolean cacheFollowers(List<User> followers, String userId) {
        // Writes one connection row per follower and returns false if anything thrown in the try
        // block aborts the transaction; an empty list commits an empty transaction and returns
        // true. Errors raised inside DBOperation.insert are caught and logged there, so they do
        // not reach this catch.
        boolean success = true;
        try {
            mDb.beginTransaction();
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (User user : followers) {
                // The userId argument goes first and the follower's id second; cacheFollowing
                // passes the pair in the opposite order.
                contentValuesList.add(User.getContentValuesForConnection(userId, user.getUserId()));
            }
            mDBOperation.insert("connection", contentValuesList);
            // endTransaction commits only a transaction marked successful; without this line every
            // row written above would be rolled back.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            DDLog.e("Error while caching followers " + e.getMessage(), e);
        } finally {
            // Runs on success and failure alike, so the transaction opened above is always closed,
            // committing or rolling back as marked.
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Caches following in our local DB
     *
     * @return true, if the operation is success
     */
    @WorkerThread
    public boolean cacheFollowing(List<User> followings, String userId) {
        boolean success = true;
        try {
            mDb.beginTransaction();
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (User user : followings) {
                // Argument order is reversed relative to cacheFollowers: the followed user's id
                // first, then userId.
                contentValuesList.add(User.getContentValuesForConnection(user.getUserId(), userId));
            }
            mDBOperation.insert("connection", contentValuesList);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            DDLog.e("Error while caching followers " + e.getMessage(), e);
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Saves users to local DB
     */
    @WorkerThread
    public boolean cacheAllUsers(List<User> userList, String defaultGroupId) {
        // Enabled users are inserted with their group memberships; disabled ones are deleted from
        // the user table and their room_user rows flagged as deleted. Everything runs in one
        // transaction, and the method returns false when it is rolled back.
        boolean success = true;
        try {
            mDb.beginTransaction();
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesUserGroupMappingList = new ArrayList<>();
            List<ContentValues> contentValuesRoomUserDeleteList = new ArrayList<>();
            for (User user : userList) {
                if (!user.isDisabled()) {
                    contentValuesList.add(User.getContentValuesForUser(user));
                    // Every enabled user is mapped to defaultGroupId in addition to its own
                    // groups; e.g. a user in groups g1 and g2 yields three user_group rows:
                    // default, g1, g2.
                    contentValuesUserGroupMappingList.add(UserGroup.getContentValues(user.getUserId(), defaultGroupId));
                    for (String userGroupId : user.getUserGroups()) {
                        contentValuesUserGroupMappingList.add(UserGroup.getContentValues(user.getUserId(), String.valueOf(userGroupId)));
                    }
                } else {
                    // The user row is not deleted here; its key is collected for one batched
                    // delete after the loop.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_id", user.getId());
                    contentValuesRoomUserDeleteList.add(contentValues);
                    ContentValues contentValuesRoomUserDelete = new ContentValues();
                    contentValuesRoomUserDelete.put("is_deleted", 1);
                    // room_user rows are soft-deleted right away through the raw database rather
                    // than through DBOperation; the update still belongs to the open transaction
                    // and is undone with it on rollback.
                    mDb.update("room_user", contentValuesRoomUserDelete, "room_user.user_id = ? ", new String[]{user.getId()});
                }
            }
            // Batched writes happen after the loop so each table gets a single compiled statement
            // reused for all its rows.
            mDBOperation.insert("user", contentValuesList);
            mDBOperation.insert("user_group", contentValuesUserGroupMappingList);
            mDBOperation.delete("user", contentValuesRoomUserDeleteList);
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            DDLog.e("Error while caching users  ", e.getMessage(), e);
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Saves the full data dump in local DB
     */
    @WorkerThread
    public boolean cacheDataDump(DataDump dataDump) {
        // Applies every section of the dump in a single transaction, so an exception thrown by any
        // helper rolls back all sections together and the method returns false.
        boolean success = true;
        try {
            mDb.beginTransaction();
            // Sections are written in this fixed order; surveys come before the survey item and
            // list mappings, so the survey_reference rows those later steps insert or delete are
            // applied after the global references written by cacheSurveys.
            cacheLists(dataDump.getLists());
            cacheFilterGroups(dataDump.getFilters(), dataDump.getFilterGroups());
            cacheItems(dataDump.getItems());
            cacheUserGroups(dataDump.getUserGroups());
            cacheSurveys(dataDump.getSurveys());
            cacheSurveyQuestions(dataDump.getSurveyQuestions());
            cacheItemRelationships(dataDump.getItemRelationships());
            cacheItemFiles(dataDump.getItemFiles());
            cacheFiles(dataDump.getFiles());
            cachePolls(dataDump.getPolls());
            cacheSurveysItemMappings(dataDump.getSurveyItemMappings());
            cacheSurveyListMappings(dataDump.getSurveyListMappings());
            cacheUserExhibitorMappings(dataDump.getUserExhibitorMappings());
            cacheBeaconMessages(dataDump.getBeaconMessages());
            cacheBadges(dataDump.getBadges());
            cacheExhibitorPortalMappings(dataDump.getExhibitorPortalMappings());
            // Reached only when no helper threw; null or empty sections are skipped inside each
            // helper and do not fail the dump.
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            success = false;
            DDLog.e("Error while caching data dump ", e.getMessage(), e);
        } finally {
            mDb.endTransaction();
        }
        return success;
    }

    /**
     * Same pattern as the other dump helpers: a null or empty list writes nothing; disabled
     * entries become delete rows keyed by mapping_id, the others are inserted from their own
     * ContentValues.
     */
    private void cacheExhibitorPortalMappings(List<ExhibitorPortalMapping> exhibitorPortalMappings) {
        if (exhibitorPortalMappings != null && exhibitorPortalMappings.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (ExhibitorPortalMapping exhibitorPortalMapping : exhibitorPortalMappings) {
                if (!exhibitorPortalMapping.isDisabled()) {
                    contentValuesList.add(exhibitorPortalMapping.getContentValuesForExhibitorPortalMapping());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("mapping_id", exhibitorPortalMapping.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            // Deleting first means the delete for an id can never remove a row inserted for that
            // same id within one call.
            mDBOperation.delete("exhibitor_portal_mapping", contentValuesDeleteList);
            mDBOperation.insert("exhibitor_portal_mapping", contentValuesList);
        }
    }

    /**
     * Disabled badges are deleted by badge_id; the rest are inserted after the deletes.
     */
    private void cacheBadges(List<Badge> badges) {
        if (badges != null && badges.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (Badge badge : badges) {
                if (!badge.isDisabled()) {
                    contentValuesList.add(badge.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("badge_id", badge.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("badges", contentValuesDeleteList);
            mDBOperation.insert("badges", contentValuesList);
        }
    }

    /**
     * Disabled beacon messages are deleted by beacon_message_id; the others are inserted after the
     * deletes.
     */
    private void cacheBeaconMessages(List<BeaconMessage> beaconMessages) {
        if (beaconMessages != null && beaconMessages.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (BeaconMessage beaconMessage : beaconMessages) {
                if (!beaconMessage.isDisabled()) {
                    contentValuesList.add(beaconMessage.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("beacon_message_id", beaconMessage.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("beacon_messages", contentValuesDeleteList);
            mDBOperation.insert("beacon_messages", contentValuesList);
        }
    }

    /**
     * Disabled user-exhibitor mappings are removed by mapping_id, enabled ones inserted.
     */
    private void cacheUserExhibitorMappings(List<UserExhibitorMapping> userExhibitorMappings) {
        if (userExhibitorMappings != null && userExhibitorMappings.size() > 0) {
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (UserExhibitorMapping userExhibitorMapping : userExhibitorMappings) {
                if (!userExhibitorMapping.isDisabled()) {
                    contentValuesList.add(userExhibitorMapping.getContentValuesForUserExhibitorMapping());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("mapping_id", userExhibitorMapping.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("user_exhibitor_mapping", contentValuesDeleteList);
            mDBOperation.insert("user_exhibitor_mapping", contentValuesList);
        }
    }

    /**
     * A disabled list mapping removes its own survey_list_mapping row and also every
     * survey_reference row for the same survey.
     */
    private void cacheSurveyListMappings(List<SurveyListMapping> surveyListMappings) {
        if (surveyListMappings != null && surveyListMappings.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteSurveyReferenceList = new ArrayList<>();
            for (SurveyListMapping surveyListMapping : surveyListMappings) {
                if (!surveyListMapping.isDisabled()) {
                    contentValuesList.add(surveyListMapping.getContentValues());
                } else {
                    ContentValues contentValuesSurveyListMapping = new ContentValues();
                    contentValuesSurveyListMapping.put("list_mapping_id", surveyListMapping.getId());
                    contentValuesDeleteList.add(contentValuesSurveyListMapping);
                    ContentValues contentValuesSurveyReference = new ContentValues();
                    // The key is the survey id, not the mapping id, so the survey_reference delete
                    // matches all references of that survey, global and per-item ones included.
                    contentValuesSurveyReference.put("survey_id", surveyListMapping.getSurveyId());
                    contentValuesDeleteSurveyReferenceList.add(contentValuesSurveyReference);
                }
            }
            mDBOperation.delete("survey_list_mapping", contentValuesDeleteList);
            // Runs after cacheSurveysItemMappings in cacheDataDump, so it can also remove
            // references that step has just inserted for the same survey.
            mDBOperation.delete("survey_reference", contentValuesDeleteSurveyReferenceList);
            mDBOperation.insert("survey_list_mapping", contentValuesList);
        }

    }

    /**
     * Item mappings are stored as survey_reference rows rather than in a table of their own;
     * disabled ones are deleted by item_mapping_id.
     */
    private void cacheSurveysItemMappings(List<SurveyItemMapping> surveyItemMappings) {
        if (surveyItemMappings != null && surveyItemMappings.size() > 0) {
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            List<ContentValues> contentValuesList = new ArrayList<>();
            for (SurveyItemMapping surveyItemMapping : surveyItemMappings) {
                if (!surveyItemMapping.isDisabled()) {
                    // The reference row carries the mapping id, survey id and item id, with both
                    // flags passed as false.
                    contentValuesList.add(DDProvider.getContentValuesForSurveyReference(surveyItemMapping.getId(), surveyItemMapping.getSurveyId(), surveyItemMapping.getItemId(), false, false));
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("item_mapping_id", surveyItemMapping.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("survey_reference", contentValuesDeleteList);
            mDBOperation.insert("survey_reference", contentValuesList);
        }
    }

    /**
     * Saves polls in local DB
     */
    private void cachePolls(List<Poll> polls) {
        // Besides writing poll rows, sends change notifications: one for all polls, then one per
        // poll in the list, disabled ones included. These are sent before the enclosing
        // transaction in cacheDataDump commits.
        if (polls != null && polls.size() > 0) {
            ContentResolver contentResolver = mContext.getContentResolver();
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (Poll poll : polls) {
                if (!poll.isDisabled()) {
                    contentValuesList.add(poll.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("poll_id", poll.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("poll", contentValuesDeleteList);
            mDBOperation.insert("poll", contentValuesList);
            contentResolver.notifyChange(PollTable.GLOBAL_POLL_URI, null);
            // Polls tied to an item notify the item-scoped URI; polls with a null or empty item id
            // notify the URI for the poll id instead. E.g. a poll with item id "42" notifies only
            // the item URI for "42", not its own id URI.
            for (Poll poll : polls) {
                if (StringUtils.isNotEmpty(poll.getItemId())) {
                    contentResolver.notifyChange(PollTable.buildPollForItemIdUri(poll.getItemId()), null);
                } else {
                    contentResolver.notifyChange(PollTable.buildPollForId(poll.getId()), null);
                }
            }

        }
    }

    /**
     * Saves files in local DB
     */
    private void cacheFiles(List<File> files) {
        // Disabled files are deleted from the file table by file_id and also passed to the
        // downloaded-file cleaner.
        if (files != null && files.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (File file : files) {
                if (!file.isDisabled()) {
                    contentValuesList.add(file.makeContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("file_id", file.getId());
                    contentValuesDeleteList.add(contentValues);
                    // Called inside the loop, before the transaction commits; a later rollback
                    // restores the table row but does not undo this call.
                    mDownloadFilesCleaner.deleteFileByFileId(file.getId());
                }
            }
            mDBOperation.delete("file", contentValuesDeleteList);
            mDBOperation.insert("file", contentValuesList);
        }
    }

    /**
     * Saves item files relationship
     */
    private void cacheItemFiles(List<ItemFile> itemFiles) {
        // Same as cacheFiles, but keyed by item_file_id and cleaned through
        // deleteFileByItemFileId.
        if (itemFiles != null && itemFiles.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (ItemFile itemFile : itemFiles) {
                if (!itemFile.isDisabled()) {
                    contentValuesList.add(itemFile.makeContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("item_file_id", itemFile.getId());
                    contentValuesDeleteList.add(contentValues);
                    mDownloadFilesCleaner.deleteFileByItemFileId(itemFile.getId());
                }

            }
            mDBOperation.delete("item_file", contentValuesDeleteList);
            mDBOperation.insert("item_file", contentValuesList);
        }
    }

    /**
     * Saves relationships between items in local db
     */
    private void cacheItemRelationships(List<ItemRelationship> itemRelationships) {
        // Disabled relationships are deleted by item_relationship_id; cacheItems, which runs
        // earlier in the dump, also deletes from this table by target item id.
        if (itemRelationships != null && itemRelationships.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (ItemRelationship itemRelationship : itemRelationships) {
                if (!itemRelationship.isDisabled()) {
                    contentValuesList.add(itemRelationship.makeContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("item_relationship_id", itemRelationship.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("item_relationship", contentValuesDeleteList);
            mDBOperation.insert("item_relationship", contentValuesList);
        }
    }

    /**
     * Saves survey questions to local DB
     */
    private void cacheSurveyQuestions(List<SurveyQuestion> surveyQuestions) {
        // Disabled questions are deleted by question_id, enabled ones inserted.
        if (surveyQuestions != null && surveyQuestions.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (SurveyQuestion surveyQuestion : surveyQuestions) {
                if (!surveyQuestion.isDisabled()) {
                    contentValuesList.add(surveyQuestion.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("question_id", surveyQuestion.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("survey_questions", contentValuesDeleteList);
            mDBOperation.insert("survey_questions", contentValuesList);
        }
    }

    /**
     * Saves surveys in local DB
     */
    private void cacheSurveys(List<Survey> surveys) {
        // Writes survey rows and a survey_reference row for each enabled global survey, removes
        // disabled surveys with all their references, then notifies the survey list URI and one
        // URI per survey id in the list.
        if (surveys != null && surveys.size() > 0) {
            ContentResolver contentResolver = mContext.getContentResolver();
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesSurveyReferencesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteSurveyReferenceList = new ArrayList<>();
            for (Survey survey : surveys) {
                if (!survey.isDisabled()) {
                    contentValuesList.add(survey.getContentValues());
                    if (survey.isGlobal()) {
                        // A global survey's reference has no mapping id and no item id, so it is
                        // not tied to any item.
                        contentValuesSurveyReferencesList.add(DDProvider.getContentValuesForSurveyReference(null, survey.getId(), null, false, false));
                    }
                } else {
                    ContentValues contentValueSurvey = new ContentValues();
                    contentValueSurvey.put("survey_id", survey.getId());
                    contentValuesDeleteList.add(contentValueSurvey);
                    // Disabled surveys lose both the survey row and every survey_reference row
                    // with that survey_id.
                    ContentValues contentValuesSurveyReference = new ContentValues();
                    contentValuesSurveyReference.put("survey_id", survey.getId());
                    contentValuesDeleteSurveyReferenceList.add(contentValuesSurveyReference);
                }
            }
            mDBOperation.delete("surveys", contentValuesDeleteList);
            // Survey deletes run before the inserts, so references for enabled global surveys are
            // added after the removals.
            mDBOperation.delete("survey_reference", contentValuesDeleteSurveyReferenceList);
            mDBOperation.insert("surveys", contentValuesList);
            mDBOperation.insert("survey_reference", contentValuesSurveyReferencesList);
            contentResolver.notifyChange(SurveyTable.CONTENT_URI, null);
            for (Survey survey : surveys) {
                contentResolver.notifyChange(SurveyTable.buildSurveyForId(survey.getId()), null);
            }
        }

    }

    /**
     * Saves user groups in local DB
     */
    private void cacheUserGroups(List<UserGroup> userGroups) {
        // User groups go to the group_app table; disabled groups are deleted by group_id.
        if (userGroups != null && userGroups.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (UserGroup userGroup : userGroups) {
                if (!userGroup.isDisabled()) {
                    contentValuesList.add(userGroup.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("group_id", userGroup.getId());
                    contentValuesDeleteList.add(contentValues);
                }

            }
            mDBOperation.delete("group_app", contentValuesDeleteList);
            mDBOperation.insert("group_app", contentValuesList);
        }
    }

    /**
     * Saves filters to local database
     */
    private void cacheFilterGroups(List<Filter> filters, List<FilterGroup> filterGroups) {
        // Both filters and filter groups must be non-empty; if either is null or empty, nothing is
        // written, not even the deletes for disabled filters.
        if (filters != null && filters.size() > 0 && filterGroups != null && filterGroups.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (final Filter filter : filters) {
                if (!filter.isDisabled()) {
                    FilterGroup filterGroup = null;
                    // Scans all groups for each filter, comparing ids case-insensitively, and
                    // casts the untyped result to a List; each group's getId() must be non-null
                    // for the comparison.
                    List<FilterGroup> filterGroupList = (List<FilterGroup>) CollectionUtils.select(filterGroups, new Predicate() {
                        @Override
                        public boolean evaluate(Object object) {
                            return ((FilterGroup) object).getId().equalsIgnoreCase(filter.getFilterGroupId());
                        }
                    });
                    // Only the first matching group is used and null is passed on when none
                    // matches; e.g. a filter with group id "A" and groups "a" then "A" gets "a".
                    if (filterGroupList.size() > 0) {
                        filterGroup = filterGroupList.get(0);
                    }
                    contentValuesList.add(filter.getContentValuesForFilters(filterGroup));
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("filter_id", filter.getId());
                    contentValuesDeleteList.add(contentValues);
                }
            }
            mDBOperation.delete("filter", contentValuesDeleteList);
            mDBOperation.insert("filter", contentValuesList);
        }
    }

    /**
     * Cache the list to local database
     */

    private void cacheLists(List<ListConfig> lists) {
        // Disabled lists are deleted from the list table by list_id.
        if (lists != null && lists.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            for (ListConfig listConfig : lists) {
                if (!listConfig.isDisabled()) {
                    contentValuesList.add(listConfig.getContentValues());
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("list_id", listConfig.getId());
                    contentValuesDeleteList.add(contentValues);
                }

            }
            mDBOperation.delete("list", contentValuesDeleteList);
            mDBOperation.insert("list", contentValuesList);
        }
    }

    /**
     * Save the items to local database
     */
    private void cacheItems(List<Item> items) {
        // Writes item rows and one filter_reference row per filter id of each enabled item;
        // disabled items are deleted from items and their relationship rows from
        // item_relationship. One change notification for the item table follows.
        if (items != null && items.size() > 0) {
            List<ContentValues> contentValuesList = new ArrayList<>();
            List<ContentValues> contentValuesListSecondary = new ArrayList<>();
            List<ContentValues> contentValuesDeleteList = new ArrayList<>();
            List<ContentValues> contentValuesDeleteSecondary = new ArrayList<>();
            ContentResolver contentResolver = mContext.getContentResolver();
            for (Item item : items) {
                if (!item.isDisabled()) {
                    contentValuesList.add(item.getContentValues(true));
                    // Items without filter ids get no filter_reference rows; e.g. an item with
                    // filter ids f1, f2 and f3 gets three rows, each also holding the item's list
                    // id.
                    if (item.getFilterIds() != null) {
                        for (String filterId : item.getFilterIds()) {
                            contentValuesListSecondary.add(DDProvider.getContentValuesForFilterReference(item.getId(), filterId, item.getListId()));
                        }
                    }
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", item.getId());
                    contentValuesDeleteList.add(contentValues);
                    // Drops relationship rows whose target_item_id is the removed item.
                    ContentValues contentValuesSecondary = new ContentValues();
                    contentValuesSecondary.put("target_item_id", item.getId());
                    contentValuesDeleteSecondary.add(contentValuesSecondary);
                }
            }
            mDBOperation.delete("items", contentValuesDeleteList);
            mDBOperation.delete("item_relationship", contentValuesDeleteSecondary);
            mDBOperation.insert("items", contentValuesList);
            mDBOperation.insert("filter_reference", contentValuesListSecondary);
            // Sent once for the whole batch, before the enclosing transaction commits.
            contentResolver.notifyChange(ItemTable.CONTENT_URI, null);
        }
    }
}
