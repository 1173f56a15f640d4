/*
 * Marks notifications as read for the current user, either all of them or one by id. Both methods
 * build a Notification with disabled and hidden set to true, serialize it with the V2 serializer,
 * and send it with method code 2. The target is "users/me/notifications" or that path plus the
 * notification id. The class extends UserV2Service, so it inherits that service's members along
 * with the helpers used here.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Notification;

public class NotificationService extends UserV2Service {
	protected static final String NOTIFICATIONS_URL = "users/me/notifications";
	protected static final String NOTIFICATION_ID_URL = "users/me/notifications/%s";
	
	/**
	 * The flag body goes to the collection path instead of a single entry, and the reply is parsed
	 * as a full list.
	 */
	public void markAllNotificationsRead() {
		String url = createApiV2Url(NOTIFICATIONS_URL);
		Notification notification = new Notification();
		notification.setDisabled(true);
		notification.setHidden(true);
		String data = getV2JsonSerializer().toJson(notification);
		ApiRequest<List<Notification>> apiActionRequest = new ApiRequestBuilder<List<Notification>>()
        .setUrl(url)
        .setBody(data)
        .setMethod(2)
        .setParser(createNotificationParser())
        .build();
    apiActionRequest.execute();
	}
	
	/**
	 * Sends the same flag body as markAllNotificationsRead, but the id fills the %s in
	 * NOTIFICATION_ID_URL, so "abc" gives "users/me/notifications/abc". The reply is narrowed to
	 * one Notification.
	 */
	public void markNotificationRead(String notificationId)
	{
		String url = createApiV2Url(NOTIFICATION_ID_URL, notificationId);
		Notification notification = new Notification();
		notification.setDisabled(true);
		notification.setHidden(true);
		String data = getV2JsonSerializer().toJson(notification);
		ApiRequest<List<Notification>> apiActionRequest = new ApiRequestBuilder<List<Notification>>()
        .setUrl(url)
        .setBody(data)
        .setMethod(2)
        .setParser(createSingleNotificationParser())
        .build();
    apiActionRequest.execute();
	}
	
  protected BaseJsonParser<List<Notification>> createNotificationParser() {
    return new BaseJsonParser<List<Notification>>() {
      @Override
      public ApiResponse<List<Notification>> parse(InputStream is) throws ResponseException {
        Type listType = new TypeToken<ApiResponse<List<Notification>>>() {}.getType();
        return parseJSONv2(is, listType);
      }
    };
  }
  
  protected BaseJsonParser<Notification> createSingleNotificationParser() {
    return new BaseJsonParser<Notification>() {
      @Override
      public ApiResponse<Notification> parse(InputStream is) throws ResponseException {
        // Reads the reply with a list type and lets parseJSONFirstV2 return a single Notification.
        Type listType = new TypeToken<ApiResponse<List<Notification>>>() {}.getType();
        return parseJSONFirstV2(is, listType);
      }
    };
  }
}
