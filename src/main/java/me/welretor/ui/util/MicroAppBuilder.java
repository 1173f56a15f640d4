/*
 * Turns a grid entry's configured micro-app kind into a MicroApp that says which screen class to
 * open, whether it opens as a fragment or an activity, and which arguments it gets. Every app
 * starts as a fragment carrying the grid title under TITLE. Each case then picks the class, adds
 * any IDs, URIs or flags it needs, and switches the type to ACTIVITY where the chosen class is an
 * activity. Kinds without a case fall through to an error fragment.
 */
package me.welretor.ui.util;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.notifications.NotificationFragment;
import me.welretor.reactsdk.ReactDownloadActivity;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.MicroApp.TYPE;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.UpdateFragment;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.channels.ChannelsRoomFragment;
import me.welretor.ui.channels.topicchannel.TopicListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.map.MapsFragment;
import me.welretor.ui.meetings.MeetingListFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.targetedoffers.TargetedOfferListFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

public class MicroAppBuilder
{
	/**
	 * Reads the grid's micro-app property and title. The enum's name() is also passed as the
	 * MicroApp's second constructor argument. Context is used only to look up the current user ID
	 * in the profile, friends and badges cases.
	 */
	public static MicroApp createMicroApp(Context context, Grid grid)
	{
		MicroAppsProperty microAppsProperty = grid.getMicroAppsProperty();
	    MicroApps microApps = microAppsProperty.getMicroApps();
		String title = grid.getTitle();

		MicroApp microApp = new MicroApp(grid, microApps.name(), title, TYPE.FRAGMENT);
		microApp.addArgument("TITLE", title);
		
		switch (microApps)
		{
		case AGENDA:
			microApp.addArgument("ARGS", microAppsProperty.getId());
			microApp.setMicroAppClass(MainAgendaFragment.class);
			break;

		case TOPIC:
			microApp.addArgument("ARGS", microAppsProperty.getId());
            // Case-insensitive title match: a TOPIC titled "Schedule" or "AGENDA" opens the agenda
            // view, and any other title opens the generic list router. Both get the property ID as
            // ARGS.
            if (StringUtils.equalsIgnoreCase(title, "agenda") || StringUtils.equalsIgnoreCase(title, "schedule"))
            {
				microApp.setMicroAppClass(AgendaViewFragment.class);
			}
            else
            {
				microApp.setMicroAppClass(ListRouterFragment.class);
			}
			break;

		case LEADS:
			microApp.addArgument("ARGS", microAppsProperty.getId());
			microApp.setMicroAppClass(LeadScannerActivity.class);
			// Changed from the FRAGMENT default because the class chosen here is an activity, the
			// same as in the other activity cases.
			microApp.setType(TYPE.ACTIVITY);
			break;

		case FAVORITES:
			microApp.setMicroAppClass(BookmarksListFragment.class);
			break;

		case PROFILE:
			// Unlike the ID-based cases, ARGS here is the string form of a user-table URI built
			// for the signed-in user's ID.
			microApp.addArgument("ARGS", UserTable.buildGetByUserId(StateManager.getUserId(context).toString()).toString());
			microApp.setMicroAppClass(ProfileV2Fragment.class);
			break;

		case LEADERBOARD:
			microApp.setMicroAppClass(LeaderBoardFragment.class);
			break;

		case TOPICINFO:
			microApp.addArgument("ARGS", microAppsProperty.getId());
			microApp.setMicroAppClass(FileLinksListFragment.class);
			break;

		case ABOUT:
			microApp.setMicroAppClass(AboutFragment.class);
			break;

		case WEB:
			// The checks run in order, so a badge-template URL wins even if it also contains
			// #plugin. isNotBlank runs first, so toLowerCase is only reached with a non-blank URL,
			// and lowercasing makes the match case-insensitive.
			if (StringUtils.isNotBlank(grid.getUrl().getAndroid())
					&& grid.getUrl().getAndroid().toLowerCase().contains("templates/eventbadge.aspx"))
			{
				microApp.setMicroAppClass(AttendeeBadgeFragment.class);
				microApp.addArgument("ARGS", grid.getUrl().getAndroid());
			}
			else if (StringUtils.contains(grid.getUrl().getAndroid(), "#plugin"))
			{
				microApp.setMicroAppClass(ReactDownloadActivity.class);
				microApp.setType(TYPE.ACTIVITY);
				// Drops everything from the last # on, so "page#plugin" passes "page" to the
				// download activity.
				microApp.addArgument("ARGS", StringUtils.substringBeforeLast(grid.getUrl().getAndroid(), "#"));
			}
			else
			{
				// Plain web page: the URL goes in both as ARGS and as realurl, with
				// embedGoogleDocUrl set to true.
				microApp.addArgument("ARGS", grid.getUrl().getAndroid());
				microApp.addArgument("realurl", grid.getUrl().getAndroid());
				microApp.addArgument("embedGoogleDocUrl", true);
				microApp.setMicroAppClass(WebSiteFragment.class);
			}
			break;

		case SETTINGS:
			microApp.setMicroAppClass(DDPreferencesFragmentActivity.class);
			microApp.setType(TYPE.ACTIVITY);
			break;

		case USERS:
			microApp.setMicroAppClass(CUsersListFragment.class);
			break;

		case ACTIVITYFEED:
		case UNIVERSALFEED:
			// Both feed kinds open the same fragment on the activity-group content URI instead of
			// a property ID.
			microApp.addArgument("ARGS", ActivityGroupTable.CONTENT_URI.toString());
			microApp.setMicroAppClass(ActivityFeedFragment.class);
			break;

		case ITEM:
			microApp.addArgument("ARGS2", true);
			microApp.addArgument("ARGS", microAppsProperty.getId());
			microApp.setMicroAppClass(ItemRouterFragment.class);
			break;

		case UPDATE:
			microApp.setMicroAppClass(UpdateFragment.class);
			break;

		case FRIENDS:
			// Opens the connections tabs at tab index 0 for the signed-in user's ID.
			microApp.addArgument("index", 0);
			microApp.addArgument("ARGS", StateManager.getUserId(context));
			microApp.setMicroAppClass(ConnectionsTabFragment.class);
			break;

		case BADGES:
			// Shows the current user's badges with SHOW_LOCKED set to false.
			microApp.addArgument("SHOW_LOCKED", false);
			microApp.addArgument("USER_ID", StateManager.getUserId(context));
			microApp.setMicroAppClass(BadgesFragment.class);
			break;
		case AGENDAGROUP:
		case SUBJECTS:
			// Agenda groups and subjects share one list fragment keyed by the property ID.
			microApp.addArgument("ARGS",microAppsProperty.getId());
			microApp.setMicroAppClass(SubjectListFragment.class);
			break;
		case SURVEY:
			microApp.setMicroAppClass(SurveyListFragment.class);
			break;

		case MAP:
			microApp.setMicroAppClass(MapsFragment.class);
			break;

		case PHOTOFEED:
			microApp.setMicroAppClass(PhotoFeedFragment.class);
			break;

		case QRCODESCANNER:
			microApp.setType(TYPE.ACTIVITY);
			microApp.setMicroAppClass(QRCodeActivity.class);
			break;

		case POLL:
			microApp.setMicroAppClass(PollListFragment.class);
			break;
		case CHANNELS:
			microApp.setMicroAppClass(TopicListFragment.class);
			break;

		case MESSAGES:
			microApp.setMicroAppClass(ChannelsRoomFragment.class);
			break;

		case MEETINGS:
			microApp.setMicroAppClass(MeetingListFragment.class);
			break;

		case TARGETEDOFFERS:
			microApp.setMicroAppClass(TargetedOfferListFragment.class);
			break;

		case NOTIFICATIONS:
			microApp.setMicroAppClass(NotificationFragment.class);
			break;

		case MORE_MENU:
			microApp.setMicroAppClass(MoreMenuFragment.class);
			break;

		default:
			// Any kind not listed above still yields a usable MicroApp, pointed at the error
			// fragment with only TITLE set.
			microApp.setMicroAppClass(MicroAppErrorFragment.class);
			break;
		}
		return microApp;
	}

}
