/*
 * Shows one item's HTML description inside a titled WebCardView card. createInstance packs the
 * item id and a title resource into the arguments, onCreate reads the id, and onCreateView builds
 * the card. onActivityCreated then starts a CursorLoader on the item's URI. When the description
 * row arrives, it is handed to the card on the main thread, which shows the card for non-blank
 * HTML and hides it otherwise.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang3.StringUtils;

public class WebCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Identifies the description query in this fragment's LoaderManager; restartLoader reuses it
	 * each time the activity is created.
	 */
	private static final int ABOUT_LOADER_ID = 101;
	private Context mContext;
	private String mItemId;
	private WebCardView mWeb;
	private Handler mHandler;
	

	public WebCardFragment(){
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Uses the generic about string as the card title.
	 */
	public static WebCardFragment createInstance(String itemId) {
        return createInstance(itemId, R.string.about);
    }
	
	public static WebCardFragment createInstance(String itemId, int cardTitleResId)
    {
        WebCardFragment w = new WebCardFragment();
        Bundle args = new Bundle();
        // These keys must match the reads in onCreate and onCreateView.
        args.putString("ARGS", itemId);
        args.putInt("ARGS2", cardTitleResId);
        w.setArguments(args);
        return w;
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItemId = getArguments().getString("ARGS");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mWeb = new WebCardView(mContext);
        // Falls back to the about string when the arguments hold no title resource.
        mWeb.setTitle(getResources().getString(getArguments().getInt("ARGS2", R.string.about)));
		mWeb.setLayoutParams(container.getLayoutParams());
		return mWeb;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No query starts for a blank or missing item id, so the card keeps only its title.
		if(StringUtils.isNotBlank(mItemId)){
			getLoaderManager().restartLoader(ABOUT_LOADER_ID, null, this);	
		}
	}

	private interface WebItemQuery
	{
		String[] PROJECTION = {
				"items.description" };

		int DESCRIPTION = 0;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId), WebItemQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
		// Skips results delivered after the fragment is detached, and a cursor with no rows leaves
		// the card unchanged.
		if (isAdded()){
			if (cursor != null && cursor.moveToFirst()){
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						String html = cursor.getString(WebItemQuery.DESCRIPTION);
						if (StringUtils.isNotBlank(html))
						{
							mWeb.setWebViewData(html);
                            mWeb.setVisibility(View.VISIBLE);
						}
                        else
                        {
                            mWeb.setVisibility(View.GONE);
                        }
					}
				});
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
	}	
}
