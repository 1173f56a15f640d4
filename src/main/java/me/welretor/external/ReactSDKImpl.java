/*
 * Implements the ReactSDK bridge so embedded React code can reach native app services. It hands
 * out the stored access token and runs paged local queries through a content provider, turning
 * rows into JSON. It also checks and launches in-app routes and serializes the current user, event
 * and configuration with Gson. Finally, it starts a data dump fetch whose outcome is relayed to a
 * callback. The constructor injects serviceInfo through the application, builds the Gson parser
 * and fixes the base content URI that every local query extends.
 */
package me.welretor.external;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.google.gson.Gson;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Configuration;
import me.welretor.model.Route;
import me.welretor.model.User;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.reactsdk.ReactUtils;
import me.welretor.reactsdk.model.ReactCurrentEvent;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.util.DDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReactSDKImpl implements ReactSDK {
   private Context mContext;
   private Gson mGson;
   /**
    * These codes match Cursor's FIELD_TYPE_NULL, INTEGER, FLOAT, STRING and BLOB constants (0 to
    * 4), which getJsonObjectFromCursor switches on.
    */
   private static final int NULL_TYPE    = 0;
   private static final int INT_TYPE     = 1;
   private static final int FLOAT_TYPE   = 2;
   private static final int STRING_TYPE  = 3;
   private static final int BLOB_TYPE    = 4;
   private final Uri contentUri;
   @Inject ServiceInfo serviceInfo;

   public ReactSDKImpl(Context context) {
      // Keeping the application context avoids holding onto an Activity, and the cast on the next
      // line requires that this context be a WelreTorApplication.
      mContext = context.getApplicationContext();
      ((WelreTorApplication) mContext).inject(this);
      mGson = Utils.createGsonParser();
      String contentAuthority = mContext.getResources().getString(R.string.provider_authority);
      contentUri = Uri.parse("content://" + contentAuthority).buildUpon().appendPath("react_query_local").build();
   }

   @Override
   public String requestAccessToken() {
      // A new credential store is created on every call, so the token is read from the store at
      // the moment of the request.
      IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
      DDLog.d("DD", "returning access token");
      return identityCredentialStore.get().getAccessToken();
   }

   @Override
   public void refreshAccessToken() throws Exception {

   }

   /**
    * Returns null when the resolver gives no cursor, otherwise one JSON object per row; when no
    * row matches, the array is empty.
    */
   @WorkerThread @Override
   public JSONArray queryLocal(String table, String[] columns, String selection, String[] selectionArgs,
         String sortBy,
         int skip, int limit) throws Exception {
      // The table name travels as a Table query parameter rather than in the path.
      Uri newUri = contentUri.buildUpon()
            .appendQueryParameter("Table", table)
            .build();
      // Paging rides on the sort argument. For example, sortBy "name" with limit 20 and skip 40
      // becomes "name LIMIT 20 OFFSET 40", which SQLite reads after ORDER BY.
      Cursor cursor = mContext.getContentResolver().query(newUri, columns, selection, selectionArgs, sortBy + " LIMIT " + limit + " OFFSET " + skip);
      if (cursor == null) {
         return null;
      }
      JSONArray jsonArray = new JSONArray();
      // The finally block closes the cursor even when a row fails to convert and a JSONException
      // escapes.
      try {
         while (cursor.moveToNext()) {
            JSONObject jsonObject = getJsonObjectFromCursor(cursor);
            jsonArray.put(jsonObject);
         }
      } finally {
         cursor.close();
      }
      return jsonArray;
   }

   /**
    * Parses the URL into a Route and accepts any type other than ERROR; openURL relies on this
    * check before it builds an intent.
    */
   @Override
   public boolean canOpenURL(String url) throws Exception {
      Route routeModelFromRoute = RouteHelper.getRouteModelFromRoute(url);
      return routeModelFromRoute.getType() != Route.RouteType.ERROR;
   }

   @Override
   public void openURL(String url) throws Exception {
      // URLs that fail canOpenURL are skipped silently, with no exception and no result.
      if (canOpenURL(url)) {
         Intent startActivity = RouteHelper.getIntentFromRoute(url, mContext, null);
         // NEW_TASK is needed because mContext is the application context, which has no task of
         // its own to start an activity in. EXCLUDE_FROM_RECENTS keeps the launched screen out of
         // the recent-apps list.
         startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
         mContext.startActivity(startActivity);
      }
   }

   @Override
   public JSONObject getCurrentUser() throws JSONException {
      // The User is copied into a WebUser so that only its seven chosen fields are serialized,
      // then the Gson string is parsed back into a JSONObject.
      User user = StateManager.getUser(mContext);
      WebUser webUser = new WebUser(user);
      return new JSONObject(mGson.toJson(webUser, WebUser.class));
   }

   @Override
   public JSONObject getCurrentEvent() throws JSONException {
      Admin currentEvent = EventConfigManager.getInstance(mContext).getEventConfig();
      // Only six Admin fields reach the React side, picked out by toReactCurrentEvent.
      return new JSONObject(mGson.toJson(toReactCurrentEvent(currentEvent)));
   }

   @Override
   public String getApiRootUrl() {
      return serviceInfo.getApiV2Url();
   }

   @Override
   public String getConfigSetting() {
      // The whole Configuration is returned as a JSON string, whereas getCurrentEvent returns a
      // parsed JSONObject.
      Configuration configuration = EventConfigManager.getInstance(mContext).getEventConfig().getConfiguration();
      return mGson.toJson(configuration);
   }

   @Override
   public String getPrimaryColor() {
      return StateManager.getPrimaryColor(mContext);
   }

   /**
    * Only success and error reach syncCallback; onRunning updates are dropped, so the caller hears
    * nothing until the fetch ends.
    */
   @Override
   public void triggerDataSync(final ReactUtils.DataSyncCallback syncCallback) {
      DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
         @Override
         public void onRunning() {
         }

         @Override
         public void onSuccess(Bundle resultData) {
            syncCallback.onFinished();
         }

         @Override
         public void onError(Bundle resultData) {
            syncCallback.onError();
         }
      });
   }

   /**
    * Builds one JSON object for the current row, keyed by column name, reading each value
    * according to the column's storage type.
    */
   private JSONObject getJsonObjectFromCursor(Cursor cursor) throws JSONException {
      JSONObject jsonObject = new JSONObject();
      int numberOfColumns = cursor.getColumnCount();
      String[] columnNames = cursor.getColumnNames();
      for (int i = 0; i < numberOfColumns; i++) {
         // Integers are read as long so that 64-bit values survive. Floats go through getFloat,
         // which narrows a stored REAL to float precision.
         switch (cursor.getType(i)) {
            case NULL_TYPE:
               // In org.json, putting null removes the key, so a NULL column is absent from the
               // object rather than present with a null value.
               jsonObject.put(columnNames[i], null);
               break;
            case STRING_TYPE:
               jsonObject.put(columnNames[i], cursor.getString(i));
               break;
            case INT_TYPE:
               jsonObject.put(columnNames[i], cursor.getLong(i));
               break;
            case FLOAT_TYPE:
               jsonObject.put(columnNames[i], cursor.getFloat(i));
               break;
            case BLOB_TYPE:
               jsonObject.put(columnNames[i], cursor.getBlob(i));
               break;
         }
      }
      return jsonObject;
   }

   /**
    * Copies the bundle ID, event ID, description, name and start and end dates; every other Admin
    * field is left out of the React model.
    */
   private ReactCurrentEvent toReactCurrentEvent(Admin admin) {
      ReactCurrentEvent reactCurrentEvent = new ReactCurrentEvent();
      reactCurrentEvent.setBundleId(admin.getBundleId());
      reactCurrentEvent.setEventId(admin.getId());
      reactCurrentEvent.setDescription(admin.getDescription());
      reactCurrentEvent.setName(admin.getName());
      reactCurrentEvent.setStartDate(admin.getStartDate());
      reactCurrentEvent.setEndDate(admin.getEndDate());
      return reactCurrentEvent;
   }
}
