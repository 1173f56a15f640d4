/*
 * Caches a list of hashtags by turning each one into ContentValues and inserting them all in one
 * bulkInsert on the application's content resolver.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.HashtagTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Hashtag;

public class HashTagDAO extends BaseDao {
	@Override
	public void cacheAll(Context context, List<? extends BaseModel> data,
			Object... extras) throws Exception {
		// The unchecked cast assumes every element is a Hashtag. The array index matches the list
		// index, so the inserted rows keep the list order, and an empty list passes a zero-length
		// array.
		List<Hashtag> hashtags = (List<Hashtag>) data;
		ContentValues[] hashTagValues = new ContentValues[hashtags.size()];
		for (int i = 0; i < hashtags.size(); i++) {
			Hashtag hashtag = hashtags.get(i);
			hashTagValues[i] = hashtag.getContentValues();
		}

		WelreTorApplication.getInstance().getContentResolver().bulkInsert(HashtagTable.CONTENT_URI, hashTagValues);

	}
	@Override
	public String type() {
		return "HashTag";
	}

}
