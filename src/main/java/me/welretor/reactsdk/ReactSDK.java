/*
 * Contract the host application implements to give React screens data access, auth tokens,
 * settings and URL handling. ReactPluginActivity reads getPrimaryColor for its action bar and
 * passes the instance to DDReactBindingPackage.
 */
package me.welretor.reactsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ReactSDK {

    void triggerDataSync(ReactUtils.DataSyncCallback callback);

    JSONArray queryLocal(String table, String[] columns, String where, String[] whereArgs, String orderBy, int limit, int offset) throws Exception;

    void refreshAccessToken() throws Exception;

    String requestAccessToken();

    String getConfigSetting();
    String getPrimaryColor();
    String getApiRootUrl();

    boolean canOpenURL(String url) throws Exception;
    void openURL(String url) throws Exception;

    JSONObject getCurrentUser() throws JSONException;
    JSONObject getCurrentEvent() throws JSONException;
}
