/*
 * Converts a list of metadata tags to and from JSON with a Gson instance the caller passes in, and
 * applies every tag in the list to a single piece of text. Each tag is applied by a new
 * MetadataTagHelper that receives the result of the previous tag, so the spans pile up on one
 * string.
 */
package me.welretor.util;

import android.content.Context;
import android.text.SpannableString;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.welretor.model.activityfeed.MetadataTag;

public class MetadataTagListHelper {
    private List<MetadataTag> mMetadataTagList;

    public MetadataTagListHelper(List<MetadataTag> metadataTagList) {
        mMetadataTagList = metadataTagList;
    }

    public static List<MetadataTag> createMetadataTagList(String metadataTagListJson, Gson gson) {
        // The TypeToken subclass keeps the generic List<MetadataTag> type so that Gson builds
        // MetadataTag elements.
        return gson.fromJson(metadataTagListJson, new TypeToken<List<MetadataTag>>() {
        }.getType());
    }

    public static String createMetadataTagListJson(List<MetadataTag> metadataTagList, Gson gson) {
        return gson.toJson(metadataTagList);
    }

    public SpannableString createMetadataTagListSpannableString(final Context context,
                                                                CharSequence text,
                                                                int color) {
        SpannableString spannableString = new SpannableString(text);

        if (mMetadataTagList != null && !mMetadataTagList.isEmpty()) {
            for (MetadataTag metadataTag : mMetadataTagList) {
                // The SpannableString constructor copies the spans already on its source, so each
                // pass keeps the links added by earlier tags. A null or empty list returns an
                // unstyled copy.
                spannableString = new MetadataTagHelper(metadataTag).createMetadataTagSpannableString(
                        context,
                        spannableString,
                        color);
            }
        }

        return spannableString;
    }
}
