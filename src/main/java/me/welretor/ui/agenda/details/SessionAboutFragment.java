/*
 * Builds the About tab of a session detail screen from a serialized SessionDetailViewModel passed
 * in the fragment arguments, and records impression and action metrics for what it shows.
 * onCreateView fills each card in turn: notes, related sessions, speakers, files and links, the
 * description card, and the contextual button. Each resume restarts a SquidB loader for the
 * session's note, and onLoadFinished then shows or hides the note card and sends the note and
 * session view metrics. Attendee showups arrive later through onShowupsLoaded. Updates from the
 * user context cache rebuild the contextual button while the fragment is between onResume and
 * onPause.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Showup;
import me.welretor.model.User;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.agenda.AgendaFragmentActivity;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.cards.AgendaCardView;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.cards.CollapsableAgendaCardView;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.SessionSpeakerCard;
import me.welretor.ui.notes.NewNoteActivity;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.notes.NoteCardListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class SessionAboutFragment extends Fragment
    implements UserContextCacheListener, SessionActivityFragment.OnActivityDataLoadedListener,
    LoaderManager.LoaderCallbacks<SquidCursor<SessionNote>> {

  public static final String ARGS_SESSION_ID = "sessionID";
  public static final String ARGS_SESSION_TITLE = "sessionTitle";
  public static final String ARGS_SESSION_EXISTING_NOTE = "sessionExistingNote";
  private static final int SESSION_NOTE_LOADER_ID = 0;
  public static final int MAX_SESSION_COUNT = 3;

  private SessionDetailViewModel mSessionDetailViewModel;
  private ColoredButton mContextualButton;
  private CollapsableAgendaCardView mCollapsableAgendaCardView;
  private SessionSpeakerCard mSpeakersCardView;

  private FilesAndLinksCard mFilesAndLinksCard;
  private BaseCardView mSessionAttendeeCard;
  private HorizontalPersonListView mHorizontalPersonListView;
  private TextView mAttendingText;
  private ContextualButtonManager mContextualButtonManager;
  private String mTimeZone;
  private LinearLayout mInfoContainer;

  private AgendaCardView mAgendaCardView;
  private NoteCard mNoteCard;
  private ColoredButton mAddNotes;
  private Button mViewAllNotes;
  private LinearLayout mNotesButtonContainer;
  private int mButtonColor;
  private SessionNoteDAO mSessionNoteDao;
  private SessionNote mSessionNote;
  private Context mContext;

  /**
   * The view model is stored under the key "ARGS", which onCreateView reads back, so both must
   * change together.
   */
  public static SessionAboutFragment createInstance(SessionDetailViewModel sessionDetailViewModel) {
    SessionAboutFragment fragment = new SessionAboutFragment();

    Bundle args = new Bundle();
    args.putSerializable("ARGS", sessionDetailViewModel);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onShowupsLoaded(List<Showup> showups) {

    // Showups can arrive after the fragment is detached or before its view exists, so nothing is
    // touched unless it is added.
    if (isAdded()) {

      if (mHorizontalPersonListView != null) {
        // Attendees are hidden both when nobody shows up and when the session belongs to a parent
        // item, so a child session never lists attendees.
        if (showups.isEmpty() || mSessionDetailViewModel.getParentItem() != null) {
          mSessionAttendeeCard.setVisibility(View.GONE);
          mHorizontalPersonListView.setVisibility(View.GONE);
          mAttendingText.setVisibility(View.GONE);
        } else {
          mSessionAttendeeCard.setVisibility(View.VISIBLE);
          mHorizontalPersonListView.setVisibility(View.VISIBLE);
          mAttendingText.setVisibility(View.VISIBLE);
          mHorizontalPersonListView.bindData(showups, null);
        }
      } else {
        // When the person list view is missing, the card and label are still hidden if they exist,
        // so a partial layout does not show an empty card.
        if (mSessionAttendeeCard != null) {
          mSessionAttendeeCard.setVisibility(View.GONE);
        }
        if (mAttendingText != null) {
          mAttendingText.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept for the cloud config checks in initNotesCard and onLoadFinished and for starting
    // activities from click listeners; onAttach runs before onCreateView, so it is set by then.
    this.mContext = context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSessionNoteDao = new SessionNoteDAO();
    Admin eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
    // With no event config mTimeZone stays null and that null is what initDetailsCard passes to
    // DateUtils.getPeriod.
    if (eventConfig != null) {
      mTimeZone = eventConfig.getTimeZone();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.session_about, container, false);
    mButtonColor = UIUtils.getPrimaryColor(getContext());

    // The view model is read here rather than in onCreate, and every init call below depends on it
    // being non-null.
    mSessionDetailViewModel =
        (SessionDetailViewModel) getArguments().getSerializable("ARGS");

    mContextualButton = (ColoredButton) view.findViewById(R.id.contextual_button);
    mCollapsableAgendaCardView = (CollapsableAgendaCardView) view.findViewById(R.id.session_about_collapsable_web_card);
    mInfoContainer = (LinearLayout) view.findViewById(R.id.session_about_info_container);

    UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

    mHorizontalPersonListView =
        (HorizontalPersonListView) view.findViewById(R.id.session_detail_showup_horizontalPersonView);
    mAttendingText = (TextView) view.findViewById(R.id.session_attending);
    mSessionAttendeeCard = (BaseCardView) view.findViewById(R.id.session_attendees_card);

    // These are only shown when filled. Default to GONE.
    mHorizontalPersonListView.setVisibility(View.GONE);
    mSessionAttendeeCard.setVisibility(View.GONE);
    mAttendingText.setVisibility(View.GONE);


    // The order matters: initDetailsCard hides mContextualButton for child sessions, so that view
    // must be looked up first, and initContextualButton must come last so that it sees the parent
    // check after the cards are set.
    initNotesCard(view);
    initSessionCard(view);
    initSpeakersCard(view);
    initItemFilesCard(view);
    initDetailsCard();
    initContextualButton();

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // Restarting rather than initializing re-queries the note on each return, for example after
    // NewNoteActivity closes, and each finished load also re-sends the note and session view
    // metrics.
    getLoaderManager().restartLoader(SESSION_NOTE_LOADER_ID, null, this);
    // The manager is null for a child session because initContextualButton skips it, so the button
    // is refreshed only when it was built.
    if (mContextualButtonManager != null && mContextualButton != null) {
      updateContextualButton();
    }
    // Registration is paired with removal in onPause, so cache updates only reach the fragment
    // while it is resumed.
    UserContextCacheImpl.getInstance().addListener(this);
  }

  @Override public void onPause() {
    super.onPause();
    UserContextCacheImpl.getInstance().removeListener(this);
  }

  @Override public Loader<SquidCursor<SessionNote>> onCreateLoader(int id, Bundle args) {
    // The loader is filtered by the current item's id, and the notification URI makes it reload
    // when a session note changes.
    SquidSupportCursorLoader<SessionNote> sessionNoteSquidSupportCursorLoader =
        mSessionNoteDao.getLoaderBySessionID(mSessionDetailViewModel.getItem().getId(),
            getActivity());
    sessionNoteSquidSupportCursorLoader.setNotificationUri(SessionNote.CONTENT_URI);
    return sessionNoteSquidSupportCursorLoader;
  }

  @Override
  public void onLoadFinished(Loader<SquidCursor<SessionNote>> loader,
      SquidCursor<SessionNote> data) {
    // With session notes turned off in cloud config the cursor is ignored and no note or session
    // view metrics are sent.
    if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_SESSION_NOTES)) {
      SessionNote sessionNote = new SessionNote();

      // Only the first row is read, so at most one note per session is shown; with no row the add
      // and view-all buttons take the card's place.
      if (data.moveToFirst()) {
        sessionNote.readPropertiesFromCursor(data);
        mSessionNote = sessionNote;
        mNoteCard.setup(mSessionNote);
        mNoteCard.setVisibility(View.VISIBLE);
        mNotesButtonContainer.setVisibility(View.GONE);
      } else {
        mNoteCard.setVisibility(View.GONE);
        mNotesButtonContainer.setVisibility(View.VISIBLE);
      }

      // A non-empty parent item id overrides both branches above and hides all note UI for child
      // sessions.
      if (!StringUtils.isEmpty(mSessionDetailViewModel.getItem().getParentItemId())) {
        mNoteCard.setVisibility(View.GONE);
        mNotesButtonContainer.setVisibility(View.GONE);
      }

      trackNoteCardImpression(mSessionNote);
      if (mSessionDetailViewModel != null && mSessionDetailViewModel.getItem() != null) {
        trackSession(mSessionDetailViewModel.getItem());
      }
    }
  }

  @Override public void onLoaderReset(Loader<SquidCursor<SessionNote>> loader) {
    // Clearing the note makes the SessionNoteExists and Exists metrics report false until the next
    // load.
    mSessionNote = null;
  }

  @Override
  public void userContextCacheUpdated() {
    // A fresh ContextualButtonManager is built from the current cache state; initContextualButton
    // itself skips detached fragments and child sessions.
    initContextualButton();
  }

  private void trackSession(Item item) {
    String itemId = item.getId();
    // The card counts read lists that the init methods set in onCreateView; a card that was never
    // set up reports 0.
    MetricBuilder.create().setMetricType("view")
        .setIdentifier("item")
        .addMetadata("ItemId", itemId)
        .addMetadata("IsBookmarked", UserContextCacheImpl.getInstance().isFavorite(itemId))
        .addMetadata("SessionCardCount", mAgendaCardView.getData() != null ? mAgendaCardView.getData().size() : 0)
        .addMetadata("SpeakerCardCount", mSpeakersCardView.getData() != null ? mSpeakersCardView.getData().size() : 0)
        .addMetadata("FileAndLinkCardCount", mFilesAndLinksCard.getData() != null ? mFilesAndLinksCard.getData().size() : 0)
        .addMetadata("SessionNoteExists", mSessionNote != null && mNoteCard.getVisibility() == View.VISIBLE)
        .track();
  }

  private void initNotesCard(View view) {
    mNotesButtonContainer = (LinearLayout) view.findViewById(R.id.notes_button_container);

    mNoteCard = (NoteCard) view.findViewById(R.id.session_note_card);
    // mAddNotes and mViewAllNotes are only looked up when notes are enabled, so they stay null
    // otherwise.
    if (!CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_SESSION_NOTES)) {
      mNotesButtonContainer.setVisibility(View.GONE);
      mNoteCard.setVisibility(View.GONE);
    } else {
      mAddNotes = (ColoredButton) view.findViewById(R.id.add_note);
      mAddNotes.setData(getString(R.string.add_notes), mButtonColor, new View.OnClickListener() {
        @Override public void onClick(View view) {
          String itemId;
          // Without an item the editor cannot be opened with an id and name, so a short error
          // toast is shown instead.
          if (mSessionDetailViewModel != null && mSessionDetailViewModel.getItem() != null) {
            itemId = mSessionDetailViewModel.getItem().getId();
            trackEditNoteMetrics(itemId);
            startActivity(NewNoteActivity.createIntent(
                mContext,
                itemId,
                mSessionDetailViewModel.getItem().getName()));
          } else {
            Toast.makeText(mContext, getString(R.string.error_session_info), Toast.LENGTH_SHORT).show();
          }
        }
      });

      mViewAllNotes = (Button) view.findViewById(R.id.view_all);
      mViewAllNotes.setText(getResources().getString(R.string.view_all_notes));
      mViewAllNotes.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          MetricBuilder.create()
              .setMetricType("action")
              .setIdentifier("viewAllNotesButton")
              .track();
          mContext.startActivity(NoteCardListFragmentActivity.createIntent(mContext));
        }
      });
    }
  }

  private void initSessionCard(View view) {
    mAgendaCardView = (AgendaCardView) view.findViewById(R.id.session_about_session_card);

    List<Item> sessions = mSessionDetailViewModel.getSessions();

    if (!sessions.isEmpty()) {
      boolean showFooter = false;
      // Sessions whose end date is past are moved to the end, keeping their relative order: [A
      // past, B, C past, D] becomes [B, D, A, C]. The list returned by getSessions is reordered in
      // place.
      List<Item> sessionInPast = new ArrayList<>();
      // Counted before the reorder, and used for both the footer check and the subtitle and footer
      // numbers.
      int totalSessions = sessions.size();

      for (Item session : sessions) {
        Date endDate = session.getEndDate();
        boolean isInPast = DateUtils.isInPast(endDate);
        if (isInPast) {
          sessionInPast.add(session);
        }
      }

      if (sessionInPast.size() > 0) {
        sessions.removeAll(sessionInPast);
        sessions.addAll(sessionInPast);
      }
      trackSessionMetrics(mSessionDetailViewModel.getItem().getId(), sessions);

      // A footer is only shown above MAX_SESSION_COUNT: with 5 sessions the subtitle and the
      // footer text are both formatted with 5.
      if (totalSessions > MAX_SESSION_COUNT) {
        showFooter = true;
      }

      // View all opens the agenda for the item's list id, with this item's id and name.
      mAgendaCardView.setViewAllIntentOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          trackSessionViewAll();
          Intent intent =
              AgendaFragmentActivity.createIntent(mContext,
                  mSessionDetailViewModel.getItem().getListId(),
                  mSessionDetailViewModel.getItem().getId(),
                  mSessionDetailViewModel.getItem().getName());
          mContext.startActivity(intent);
        }
      });

      mAgendaCardView.setSessions(sessions, mSessionDetailViewModel.getItem().getId(), "item", showFooter);

      if (totalSessions > MAX_SESSION_COUNT) {
        mAgendaCardView.setSubTitleMessage(getString(R.string.num_sessions, totalSessions));
        String footerText =
            String.format(getString(R.string.view_items), totalSessions, getString(
                R.string.sessions));
        mAgendaCardView.setFooterText(footerText);
        mAgendaCardView.showFooter();
      }

      mAgendaCardView.setVisibility(View.VISIBLE);
    } else {
      mAgendaCardView.setVisibility(View.GONE);
    }
  }

  private void initSpeakersCard(View view) {
    mSpeakersCardView = (SessionSpeakerCard) view.findViewById(R.id.session_about_speakers_card);

    List<User> speakerList = new ArrayList<User>();
    String agendaListId = mSessionDetailViewModel.getItem().getListId();


    List<SessionDetailViewModel.ItemLink> speakers = mSessionDetailViewModel.getSpeakers();
    if (!speakers.isEmpty()) {
      // Speakers are sorted by last name in the model's own list, then copied into User objects
      // that the speaker card accepts.
      Collections.sort(speakers, SessionDetailViewModel.ItemLink.COMPARE_BY_LAST_NAME);

      for (SessionDetailViewModel.ItemLink speaker : speakers) {
        User speakerUser = new User();
        speakerUser.setId(speaker.getId());
        speakerUser.setImageUrl(speaker.getImageUrl());
        speakerUser.setUserName(speaker.getName());
        speakerUser.setTitle(speaker.getTitle());
        speakerUser.setCompany(speaker.getCompany());

        speakerList.add(speakerUser);
      }

      trackSpeakersMetrics(mSessionDetailViewModel.getItem().getId(), speakerList);
      mSpeakersCardView.setup(speakerList, "item", agendaListId, mSessionDetailViewModel.getItem().getId());
      mSpeakersCardView.setVisibility(View.VISIBLE);
    } else {
      mSpeakersCardView.setVisibility(View.GONE);
    }
  }

  private void initItemFilesCard(View view) {
    mFilesAndLinksCard = (FilesAndLinksCard) view.findViewById(R.id.session_about_links_card);

    // An empty file list hides the card and sends no file impression.
    if ((mSessionDetailViewModel.getItemFiles().isEmpty())) {
      mFilesAndLinksCard.setVisibility(View.GONE);
    } else {
      trackFilesMetrics(mSessionDetailViewModel.getItem().getId(), mSessionDetailViewModel.getItemFiles());
      // The item id is passed both as the second and as the last argument, in the same way the
      // speaker card gets it as its last argument.
      mFilesAndLinksCard.setup(mSessionDetailViewModel.getItemFiles(), mSessionDetailViewModel.getItem().getId(), "item", mSessionDetailViewModel.getItem().getId());
      mFilesAndLinksCard.setVisibility(View.VISIBLE);
    }
  }

  private void initDetailsCard() {

    if (mSessionDetailViewModel != null) {
      // The period string is built in the event time zone read in onCreate, or with a null zone
      // when there was no event config.
      String period =
          DateUtils.getPeriod(mSessionDetailViewModel.getItem().getStartDate(), mSessionDetailViewModel.getItem().getEndDate(), mTimeZone);

      String location = mSessionDetailViewModel.getItem().getLocation();
      // The same client gets a URL listener here and is installed on the card after the
      // description is set, so links clicked in the description are tracked with the session id.
      ItemDetailsWebViewClient webViewClient = mCollapsableAgendaCardView.getWebView().getWebViewClient_2();

      webViewClient.setUrlListener(new ItemDetailsWebView.UrlListener() {
        @Override
        public void onURLClicked(String url) {
          String sessionId = mSessionDetailViewModel.getItem().getId();
          trackURLClicked(sessionId, url);
        }
      });

      mCollapsableAgendaCardView.setItem(mSessionDetailViewModel.getItem());
      mCollapsableAgendaCardView.setWaitlistStateForItem(mSessionDetailViewModel.getItem());
      mCollapsableAgendaCardView.setTitle(mSessionDetailViewModel.getItem().getName());
      String periodString = getString(R.string.time_range, period);
      mCollapsableAgendaCardView.setSubTitle(periodString);
      // A blank location hides the location row; a non-blank one shows it and hides the booth row
      // until the booth check below.
      if (StringUtils.isNotBlank(location)) {
        mCollapsableAgendaCardView.setLocationVisibility(true);
        String locationString = getString(R.string.location_title, location);
        mCollapsableAgendaCardView.setLocation(locationString);
        mCollapsableAgendaCardView.setBoothVisibility(false);
      } else {
        mCollapsableAgendaCardView.setLocationVisibility(false);
      }
      // A booth link overrides the location: the booth row is shown and the location row is hidden
      // even when a location exists.
      if (mSessionDetailViewModel.isLinkedToBooth()) {
        mCollapsableAgendaCardView.setBoothVisibility(true);
        mCollapsableAgendaCardView.setBooth(mSessionDetailViewModel.getItem().getBoothIdentifier());
        mCollapsableAgendaCardView.setLocationVisibility(false);
      } else {
        mCollapsableAgendaCardView.setBoothVisibility(false);
      }

      // A child session shows a link to its parent, loses its collapse button, and hides the
      // contextual button, which initContextualButton also leaves unbuilt.
      if (mSessionDetailViewModel.getParentItem() != null) {

        mCollapsableAgendaCardView.setParent(mSessionDetailViewModel.getParentItem().getName());
        mCollapsableAgendaCardView.setParentClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            trackParentClicked(mSessionDetailViewModel.getItem().getId());
            Intent intent =
                ItemDetailsFragmentActivity.createItemDetailsIntent(mSessionDetailViewModel.getParentItem().getId(), mContext);
            mContext.startActivity(intent);
          }
        });

        mCollapsableAgendaCardView.setUseCollapseButton(false);
        mContextualButton.setVisibility(View.GONE);

        // With no description, margins are set on the location row directly, here 16, 12, 16 and
        // 12.
        if (StringUtils.isBlank(mSessionDetailViewModel.getItem().getDescription())) {
          UIUtils.setMargins(mCollapsableAgendaCardView.mLocationParent, 16, 12, 16, 12);
        }
      }

      mCollapsableAgendaCardView.setVisibility(View.VISIBLE);

      // The description is loaded before the client is attached, and the bookmark button takes the
      // item with the add and added drawables.
      mCollapsableAgendaCardView.setWebViewData(mSessionDetailViewModel.getItem().getDescription());
      mCollapsableAgendaCardView.setWebviewClient(webViewClient);
      mCollapsableAgendaCardView.setBookMarkButtonData(mSessionDetailViewModel.getItem(), R.drawable.add_to_agenda, R.drawable.added_to_agenda);
    }
  }

  private void initContextualButton() {

    // Runs from onCreateView, from cache updates and after each button click, so it checks isAdded
    // and skips child sessions each time.
    if (isAdded()
        && mSessionDetailViewModel != null
        && mSessionDetailViewModel.getParentItem() == null) {

      // Each call replaces the manager; the click callback calls this method again, so every click
      // rebuilds the button from current state.
      mContextualButtonManager =
          new ContextualButtonManager(mContextualButton, getActivity(), new ContextualButtonManager.ContextualButtonClickCallback() {
            @Override public void showContextualButtonLoading() {
              showLoadingContextualButton();
            }

            @Override public void afterContextualButtonClicked() {
              initContextualButton();
            }
          });

      mContextualButtonManager.setViewTracking("item");
      updateContextualButton();
    }
  }

  private void updateContextualButton() {
    // Clears any spinner shown by showLoadingContextualButton before the manager sets the button
    // up again.
    mContextualButton.hideProgress();
    mContextualButtonManager.setupContextualButton(mSessionDetailViewModel);
  }

  private void showLoadingContextualButton() {
    mContextualButton.showProgress();
  }

  private void trackNoteCardImpression(SessionNote sessionNote) {
    // The item id stays null when the model has no item, and the metric is still sent with that
    // null id.
    String itemId = null;
    if (mSessionDetailViewModel.getItem() != null) {
      itemId = mSessionDetailViewModel.getItem().getId();
    }

    MetricBuilder metricBuilder =
        MetricBuilder.create().setMetricType("impression").setIdentifier("sessionNoteOptions").addMetadata("ItemId", itemId);
    // Exists is true only when a note was loaded and its card is visible, so a note hidden for a
    // child session counts as absent.
    if (sessionNote != null && mNoteCard.getVisibility() == View.VISIBLE) {
      metricBuilder.addMetadata("Exists", true).track();
    } else {
      metricBuilder.addMetadata("Exists", false).track();
    }
  }

  /**
   * One click sends two metrics: the button action and a view of the note editor, with whether a
   * note already exists.
   */
  private void trackEditNoteMetrics(String itemId) {
    MetricBuilder.create().setMetricType("action")
        .setIdentifier("addSessionNoteButton")
        .addMetadata("ItemId", itemId).track();
    MetricBuilder.create()
        .setMetricType("view")
        .setIdentifier("editSessionNote")
        .addMetadata("ItemId", itemId)
        .addMetadata("Exists", mSessionNote != null && mNoteCard.getVisibility() == View.VISIBLE)
        .track();
  }

  private void trackURLClicked(String itemId, String url) {
    MetricBuilder.create()
        .setMetricType("action")
        .setIdentifier("sessionDetailButton")
        .addMetadata("Type", "descriptionCardWeb")
        .addMetadata("Url", url)
        .addMetadata("ItemId", itemId)
        .track();
  }

  private void trackParentClicked(String itemId) {
    MetricBuilder.create()
        .setMetricType("action")
        .setIdentifier("sessionDetailButton")
        .addMetadata("Type", "descriptionCardBelongsToButton")
        .addMetadata("ItemId", itemId)
        .track();
  }

  private void trackFilesMetrics(String itemId, List<ItemFile> fileList) {
    MetricBuilder metricBuilder =
        MetricBuilder.create().setMetricType("impression").setIdentifier("sessionLinkAndFileCard").addMetadata("ItemId", itemId);
    List<String> linksAndFiles = new ArrayList<>();
    int count = 0;
    // Only the first three ids are recorded: the loop adds an id and then breaks once count passes
    // 2, so 5 files give ids 1 to 3.
    for (ItemFile link : fileList) {
      linksAndFiles.add(link.getId());
      if (++count > 2) break;
    }

    // An empty list sends nothing; initItemFilesCard only calls this with a non-empty list.
    if (linksAndFiles.size() > 0) {
      metricBuilder.addMetadata("DisplayLinksAndFiles", linksAndFiles).track();
    }
  }

  private void trackSpeakersMetrics(String itemId, List<User> speakerList) {
    MetricBuilder metricBuilder =
        MetricBuilder.create().setMetricType("impression").setIdentifier("sessionSpeakerCard").addMetadata("ItemId", itemId);
    List<String> speakers = new ArrayList<>();
    int count = 0;
    for (User speaker : speakerList) {
      speakers.add(speaker.getId());
      // Same limit as the file metric: at most the first three speaker ids in last-name order.
      if (++count > 2) break;
    }

    if (speakers.size() > 0) {
      metricBuilder.addMetadata("DisplaySpeakers", speakers);
      metricBuilder.track();
    }
  }

  private void trackSessionMetrics(String itemId, List<Item> sessionList) {
    MetricBuilder metricBuilder =
        MetricBuilder.create().setMetricType("impression").setIdentifier("sessionMicroSessionCard").addMetadata("ItemId", itemId);
    List<Object> sessions = new ArrayList<>();
    int count = 0;
    for (Item session : sessionList) {
      sessions.add(session.getId());
      // At most three session ids, taken after past sessions have been moved to the end, so
      // upcoming sessions come first.
      if (++count > 2) break;
    }

    if (sessions.size() > 0) {
      metricBuilder.addMetadata("DisplaySessions", sessions);
      metricBuilder.track();
    }
  }

  private void trackSessionViewAll() {
    // Sent from the view-all listener on the session card before the agenda activity starts.
    MetricBuilder.create()
        .setMetricType("action")
        .setIdentifier("sessionDetailButton")
        .addMetadata("Type", "microSessionCardViewAll")
        .addMetadata("ItemId", mSessionDetailViewModel.getItem().getId())
        .track();
  }
}
