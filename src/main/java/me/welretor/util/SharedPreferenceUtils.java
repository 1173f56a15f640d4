/*
 * Removes SharedPreferences data from storage, either one named file or every file in the app's
 * shared_prefs directory. Both methods build the directory path from the application's dataDir.
 */
package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class SharedPreferenceUtils {

    public static void deleteSharedPreference(Context context, String preferenceName) {
        // A null or empty name only logs an error and deletes nothing.
        if (StringUtils.isEmpty(preferenceName)) {
            DDLog.e("deleteSharedPreference: Preference name is empty");
        } else {
            SharedPreferences prefs = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
            // The values are cleared and committed synchronously first, so the instance returned
            // by getSharedPreferences is emptied before its backing file is deleted.
            prefs.edit().clear().commit();

            // For example, the name settings resolves to <dataDir>/shared_prefs/settings.xml.
            String filePath = context.getApplicationInfo().dataDir + "/shared_prefs/" + preferenceName + ".xml";
            File prefFile = new File(filePath);
            if (prefFile.exists()) {
                prefFile.delete();
            }
        }
    }

    public static void deleteSharedPreferences(Context context) {
        // Only files are removed here. No editor clear is done first, unlike in
        // deleteSharedPreference.
        String prefPath = context.getApplicationInfo().dataDir + "/shared_prefs/";
        File prefDirectory = new File(prefPath);
        if (prefDirectory.exists()) {
            String[] files = prefDirectory.list();
            // list returns null if the path cannot be read as a directory, and then nothing is
            // deleted.
            if ( files != null) {
                for (int i=0; i < files.length; i++) {
                    File file = new File(prefDirectory, files[i]);
                    // A file that fails to delete is only logged, and the loop goes on with the
                    // rest.
                    if (!file.delete()) {
                        DDLog.d("Could not delete Pref file " + file.getAbsolutePath());
                    } else {
                        DDLog.d("Deleted Pref file " + file.getAbsolutePath());
                    }
                }
            }
        }
    }
}
