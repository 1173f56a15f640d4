/*
 * Maps a route string to a Route model and then to an Intent for the screen it names.
 * getIntentFromRoute always starts with getRouteModelFromRoute and switches on its type. Any route
 * that cannot be read becomes ERROR, which opens an error screen carrying the raw text, and types
 * the switch does not name fall back to the activity feed.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.crashmanager.CrashManager;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.image.Utils;
import me.welretor.model.ListConfig;
import me.welretor.model.Route;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingTabActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class RouteHelper {

	public static Route getRouteModelFromRoute(String route) {

		Route routeModel = new Route();

		if (route != null && route.length() > 0) {

			// String.split drops trailing empty strings, so "dd//item//42/" gives [dd, item, 42].
			String[] splitRoute = route.split("/+"); // + here protects against key//value// nonsense. Only matters for nonconforming messages which are partially garbage but fortunately still actionable

			if (splitRoute.length >= 2) { // Valid routes are of the form dd/Location[/Argument]
				try {
					String routeZero = splitRoute[0].toLowerCase(Locale.US);
					if (routeZero.startsWith("http")) {
						routeModel.setType(Route.RouteType.WEB);
						routeModel.setItemId(route);

					} else if (routeZero.startsWith("tt")) {
						// define custom handling of tt device types if needed
						CrashManager.logException(new Exception("Received tt route "+route));

					} else if (routeZero.startsWith("dd")) { // handles dd/* and dd_isa_d device types
						String routeOne = splitRoute[1];

						// The second segment picks the type through the String overload of
						// setType.
						routeModel.setType(routeOne);

						if (splitRoute.length > 2) { // has argument
							String routeTwo = splitRoute[2];

							// "dd/survey/12/34" gives survey 12 and item 34; "dd/survey/12/0" or a
							// fifth segment leaves the item null. A blank or "0" id, or "v2"
							// anywhere in the route in any case, throws and ends as ERROR.
							if ("survey".equals(routeOne.toLowerCase(Locale.US))) {
								if (StringUtils.isBlank(routeTwo) || "0".equalsIgnoreCase(routeTwo)) {
									throw new MalformedDDUrlException();
								} else if (StringUtils.containsIgnoreCase(route, "v2")) {
									throw new MalformedDDUrlException();
								}

								routeModel.setSurveyId(routeTwo);

								if (splitRoute.length == 4 && !"0".equalsIgnoreCase(splitRoute[3])) {
									routeModel.setItemId(splitRoute[3]);
								} else {
									routeModel.setItemId(null);
								}
							} else if (splitRoute.length >= 3){
								if ("channels".equals(routeOne.toLowerCase(Locale.US))) {
									routeModel.setRoomId(routeTwo);	
								}
								else if ("meetings".contains(routeOne.toLowerCase(Locale.US))) {
									routeModel.setType("meetings");
									routeModel.setMeetingId(routeTwo);	
								}
								else {
									routeModel.setItemId(routeTwo);
								}
							}
						}
					}
				} catch (Exception e) {
					DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
					routeModel.setType(Route.RouteType.ERROR);
				}
			}
		}
		// Null or empty input, fewer than two segments, a tt or unknown prefix, or a type left
		// unset all end here, so callers never get a null type.
		if (routeModel.getType() == null) {
			routeModel.setType(Route.RouteType.ERROR);
		}

		return routeModel;
	}

	public static Intent getIntentFromRoute(String route, Context context, String activityId) {
		Intent intent;

		Route routeModel = getRouteModelFromRoute(route);

		// getType is never null here, because getRouteModelFromRoute always assigns ERROR as a
		// fallback.
		switch (routeModel.getType()) {
			case WEB:
				// WEB keeps the complete original URL as the item id.
				intent = Utils.getIntentTypeForUrl(context, routeModel.getItemId());
				intent.putExtra("embedGoogleDocUrl", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;
			case SURVEY:
				intent = StartSurveyFragmentActivity.createIntent(context, routeModel.getSurveyId(), routeModel.getItemId(), activityId);
				break;
			case POLL:
				intent = PollFragmentActivity.createIntent(context, routeModel.getItemId());
				break;
			case AGENDA:
				intent = AgendaListFragmentActivity.createIntent(context, routeModel.getItemId());
				break;
			case ITEM:
				intent = ItemDetailsFragmentActivity.createItemDetailsIntent(routeModel.getItemId(), context, activityId);
				break;
			case PROFILE:
				intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(routeModel.getItemId(), context);
				break;
			case CHECKIN:
				// CHECKIN and ACTIVITY open the same comments screen, keyed by the item id.
				intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
				break;
			case ACTIVITY_FEED:
				intent = ActivityFeedFragmentActivity.createIntent(context);
				break;
			case ACTIVITY:
				intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
				break;
			case TOPICINFO:
				intent = FileLinksListFragmentActivity.createIntent(context, routeModel.getItemId());
				break;
			case UPDATE:
				intent = UpdateFragmentActivity.createIntent(context, routeModel.getItemId());
				break;
			case SHOWUP:
				intent = ShowupAndShowItemActionActivity.createIntent(context, routeModel.getItemId());
				break;
			case HASHTAG:
				intent = HashtagFeedFragmentActivity.createIntent(context, routeModel.getItemId());
				break;
			case ERROR:
				// The error screen gets the raw route string, not the parsed model.
				intent = MicroAppErrorFragmentActivity.createIntent(context, route);
				break;
			case ABOUT:
				intent = AboutConfirmationFragmentActivity.createIntent(context);
				break;
			case MAP:
				intent = MapsActivity.createIntent(context, routeModel.getItemId());
				break;
			case LEADERBOARD:
				intent = LeaderboardActivity.createIntent(context);
				break;
			case FRIENDS:
				// FRIENDS takes the current user's id from StateManager rather than from the
				// route.
				intent = ConnectionsFragmentActivity.createConnectionsActivityIntent(StateManager.getUserId(context), context);
				break;
			case LEADS:
				intent = new Intent(context, LeadListFragmentActivity.class);
				break;
			case QRCODESCANNER:
				intent = new Intent(context, QRCodeActivity.class);
				break;
			case USERS:
				intent = UsersFragmentActivity.createUserListIntent(context);
				break;
			case TOPIC:
				ListConfig listConfig = new ListConfig();
				listConfig.setId(routeModel.getItemId());
				intent = ItemsWithDescriptionFragmentActivity.createIntent(context, listConfig, null);
				break;
			case PHOTOFEED:
				intent = new Intent(context, PhotoFeedFragmentActivity.class);
				break;
			case FAVORITES:
				intent = BookmarksFragmentActivity.createIntent(context);
				break;
			case MESSAGES:
				intent = ChannelsRoomListActivity.createIntent(context);
				break;
			case CHANNELS:
				// A room id is set only by a "dd/channels/<id>" route; without one, the topic list
				// opens.
				if (StringUtils.isNotBlank(routeModel.getRoomId())) {
					intent = MessagingActivity.createIntentChannelRoom(context, routeModel.getRoomId());
				}
				else {
					intent = TopicListActivity.createIntent(context);
				}
				break;
			case MEETINGS:
				if (StringUtils.isNotEmpty(routeModel.getMeetingId())) {
					intent = MeetingDetailsFragmentActivity.createIntent(context, routeModel.getMeetingId(), true);
				}
				else {
					intent = new Intent(context, MeetingTabActivity.class);
				}
				// a unique action on every call
				intent.setAction(Long.toString(System.currentTimeMillis()));
				break;
			default:
				// Any type without its own case opens the activity feed.
				intent = ActivityFeedFragmentActivity.createIntent(context);
				break;
		}

		return intent;
	}
}
