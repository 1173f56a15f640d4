/*
 * Loads, off the main thread, the detail view model for one agenda item addressed by a content
 * URI. It reads the item row first, then its child sessions, speaker and exhibitor links, attached
 * files, whether polls exist, its surveys and, if it has one, its parent item. The finished model
 * is cached and handed back again on each start. A content observer on the URI forces a reload
 * when the data changes, and a reset unregisters it and drops the cache. A null or empty item
 * cursor yields a model built with code 3, and an escaping exception yields one built with code 2.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.poll.PollViewModelList;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class SessionDetailsLoader extends AsyncTaskLoader<SessionDetailViewModel> {
  private final Uri mRequestedUri;

  private SessionDetailViewModel mSessionDetailViewModel;
  private Loader<SessionDetailViewModel>.ForceLoadContentObserver mObserver;

  public SessionDetailsLoader(Context context, Uri lookupUri) {
    super(context);
    this.mRequestedUri = lookupUri;
  }

  @Override
  public void deliverResult(SessionDetailViewModel data) {
    // While reset, a late result is dropped if a model is still cached; if nothing is cached it is
    // stored but only delivered once started.
    if (isReset()) {
      // A result came in after the loader was reset
      if (mSessionDetailViewModel != null) {
        return;
      }
    }

    // Caching here lets onStartLoading hand the same model back without querying again.
    mSessionDetailViewModel = data;

    // A stopped loader keeps the result and delivers it on the next start.
    if (isStarted()) {
      super.deliverResult(mSessionDetailViewModel);
    }
  }

  @Override
  protected void onStartLoading() {
    // A cached model is delivered at once, even if a reload follows below.
    if (mSessionDetailViewModel != null) {
      deliverResult(mSessionDetailViewModel);
    }

    // The observer is registered once and kept until reset; notifyForDescendants is true, so
    // changes under the requested URI also mark the content as changed.
    if (mObserver == null) {
      mObserver = new Loader.ForceLoadContentObserver();
      getContext().getContentResolver().registerContentObserver(mRequestedUri, true, mObserver);
    }

    // Reload when the data changed while stopped, or when nothing has been loaded yet.
    if (takeContentChanged() || mSessionDetailViewModel == null) {
      forceLoad();
    }
  }

  @Override
  protected void onStopLoading() {
    super.onStopLoading();
    // Stopping also cancels an in-flight background load, so a restart begins a fresh one.
    cancelLoad();
  }

  @Override
  protected void onReset() {
    // Unregistering and clearing mObserver lets the next start register a new observer against the
    // same URI.
    unRegisterObserver();
    mSessionDetailViewModel = null;
  }

  @Override
  public SessionDetailViewModel loadInBackground() {
    return loadAgendaEntity(getContext().getContentResolver());
  }

  private void unRegisterObserver() {
    if (mObserver != null) {
      getContext().getContentResolver().unregisterContentObserver(mObserver);
      mObserver = null;
    }
  }

  private SessionDetailViewModel loadAgendaEntity(ContentResolver contentResolver) {
    SessionDetailViewModel model;
    Cursor cursor;
    // The projection is the shared item projection, so the Item constructor below can read this
    // row.
    cursor = contentResolver.query(mRequestedUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);

    if (cursor == null) {
      DDLog.e("DD", "cursor is null");
      // Both a null cursor and an empty cursor return a model with code 3 and no item.
      return new SessionDetailViewModel(3);
    }

    try {
      if (!cursor.moveToFirst()) {
        DDLog.e("DD", "cursor is empty");
        return new SessionDetailViewModel(3);
      }

      // The item must be set first, because each helper below reads its id to build its query URI.
      model = new SessionDetailViewModel();
      model.setItem(new Item(cursor, false));
      loadAgendaSessions(model, contentResolver);
      loadAgendaRelationships(model, contentResolver);
      loadAgendaFiles(model, contentResolver);
      loadPollExists(model, contentResolver);
      loadSurveys(model, contentResolver);

      // The parent lookup has its own catch, so a failing parent query still returns the model,
      // only without a parent item.
      if (!StringUtils.isEmpty(model.getItem().getParentItemId())) {
        Cursor cursorSession = null;
        try {
          Uri parentItemUri = ItemTable.buildItemUri(model.getItem().getParentItemId());
          cursorSession = contentResolver.query(parentItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
          if (cursorSession != null && cursorSession.moveToFirst()) {
            Item parentSession = new Item(cursorSession, false);
            model.setParentItem(parentSession);
          }
        } catch (Exception e) {
          DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
          if (cursorSession != null) {
            cursorSession.close();
          }
        }
      }
    } catch (Exception e) {
      DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      // Each helper catches errors while reading rows, but its query call sits outside that try,
      // so a throwing query lands here and the partial model is replaced by a code 2 model.
      model = new SessionDetailViewModel(2);
    } finally {
      // This runs on every path, including the early empty-cursor return inside the try.
      cursor.close();
    }

    return model;
  }

  private void loadAgendaRelationships(SessionDetailViewModel viewModel, ContentResolver contentResolver) {
    Uri uri = ItemRelationshipTable.createByItemRelationshipSource(viewModel.getItem().getId());
    Cursor cursor = contentResolver.query(uri, UtilCursor.IItemRelationshipQuery.PROJECTION, null, null, null);
    if (cursor != null) {
      try {
        List<SessionDetailViewModel.ItemLink> speakers = new ArrayList<SessionDetailViewModel.ItemLink>();
        List<SessionDetailViewModel.ItemLink> exhibitors = new ArrayList<SessionDetailViewModel.ItemLink>();

        // moveToNext from the initial position visits every row, and zero rows leaves both lists
        // empty.
        while (cursor.moveToNext()) {
          SessionDetailViewModel.ItemLink itemLink = new SessionDetailViewModel.ItemLink(cursor);

          // Types are matched ignoring case, and rows of any other type are skipped.
          if (itemLink.itemRelationshipType.equalsIgnoreCase("SessionToExhibitor")) {
            exhibitors.add(itemLink);
          } else if (itemLink.itemRelationshipType.equalsIgnoreCase("SessionToSpeaker")) {
            speakers.add(itemLink);
          }
        }
        // Both lists are set only after every row is read, so an exception mid-loop leaves
        // speakers and exhibitors unset rather than partly filled.
        viewModel.setExhibitors(exhibitors);
        viewModel.setSpeakers(speakers);
      } catch (Exception e) {
        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  private void loadAgendaFiles(SessionDetailViewModel viewModel, ContentResolver contentResolver) {
    Uri uri = ItemFileTable.buildByItemId(viewModel.getItem().getId());
    Cursor cursor = contentResolver.query(uri, UtilCursor.IItemFileQuery.PROJECTION, null, null, null);
    if (cursor != null) {
      try {
        List<ItemFile> itemFiles = new ArrayList<ItemFile>();

        while (cursor.moveToNext()) {
          ItemFile itemFile = new ItemFile(cursor);
          itemFiles.add(itemFile);
        }
        viewModel.setItemFiles(itemFiles);
      } catch (Exception e) {
        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  private void loadAgendaSessions(SessionDetailViewModel viewModel, ContentResolver contentResolver) {
    Uri uri = ItemTable.buildAgendaByParentId(viewModel.getItem().getId());
    // Sessions without a start date go last, then by start date and name
    Cursor cursor = contentResolver.query(uri, UtilCursor.IAgendaQuery.PROJECTION, null, null,
        "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ");
    if (cursor != null) {
      try {
        List<Item> sessions = new ArrayList<Item>();

        while (cursor.moveToNext()) {
          Item session = new Item(cursor, true);
          sessions.add(session);
        }
        // The list is set only after the whole cursor is read, so on error the sessions stay
        // unset.
        viewModel.setSessions(sessions);
      } catch (Exception e) {
        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
  }

  private void loadPollExists(SessionDetailViewModel viewModel, ContentResolver contentResolver) {
    Uri uri = PollTable.buildPollForItemIdUri(viewModel.getItem().getId());
    Cursor cursor = contentResolver.query(uri, PollViewModelList.PollQuery.PROJECTION, null, null, null);
    try {
      // A null cursor counts as no polls, and otherwise any row at all sets the flag; an exception
      // leaves the flag unset.
      if (cursor == null) {
        viewModel.setHasPolls(false);
      } else {
        viewModel.setHasPolls(cursor.getCount() > 0);
      }
    } catch (Exception ex) {
      DDLog.e(DDLog.DEFAULT_TAG, ex.getMessage(), ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private void loadSurveys(SessionDetailViewModel viewModel, ContentResolver contentResolver) {
    Uri uri = SurveyTable.buildSurveysForItemIdUri(viewModel.getItem().getId());

    Cursor cursor = contentResolver.query(uri, UtilCursor.ISurveysQuery.PROJECTION, null, null, null);
    // A null cursor is only logged, and the surveys stay unset rather than being set to an empty
    // list.
    if (cursor == null) {
      DDLog.e(LogUtils.getTag(SessionDetailsLoader.class), "surveys cursor is null");
    }
    else {
      try {
        List<Survey> surveys = new ArrayList<Survey>();

        while (cursor.moveToNext()) {
          Survey survey = new Survey(cursor);
          surveys.add(survey);
        }
        viewModel.setSurveys(surveys);
      } catch (Exception e) {
        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
      } finally {
        cursor.close();
      }
    }
  }
}
