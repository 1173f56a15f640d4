/*
 * Shows the surveys linked to one item. The item id arrives in the fragment arguments under
 * "ARGS". Once the activity exists, a cursor loader queries that item's surveys, sorted with
 * incomplete ones first, then the most recently started, then by localized name. Results are
 * handled on the main looper: the rows become Survey objects with the item id set, and the card
 * and its container are shown. An empty result hides both.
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

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

public class SurveyCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    private String mItemId;
    private SurveyCardView mSurveyCard;
    private ViewGroup mContainer;
    private Context mContext;
    private static final int SURVEY_LOADER_ID = 404;

    /**
     * Use this factory so that onCreate finds the item id under "ARGS".
     */
    public static SurveyCardFragment createInstance(String itemId)
    {
        SurveyCardFragment scf = new SurveyCardFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", itemId);
        scf.setArguments(args);
        return scf;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Stored for use in onCreateView and onCreateLoader, both of which run after attach.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mSurveyCard = new SurveyCardView(mContext);
        // Copies the container's layout params, so container must not be null here.
        mSurveyCard.setLayoutParams(container.getLayoutParams());
        // Kept so the whole slot can be shown or hidden with the results.
        mContainer = container;

        return mSurveyCard;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //Initialize CursorLoader with Loader Callback
        if (StringUtils.isNotBlank(mItemId))
            getLoaderManager().restartLoader(SURVEY_LOADER_ID, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Surveys for this item only. Sorting puts complete = 0 first, newest started next, then
        // name.
        return new CursorLoader(mContext, SurveyTable.buildSurveysForItemIdUri(mItemId), UtilCursor.ISurveysQuery.PROJECTION, null, null,
                "survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor)
    {
        // Results are ignored once the fragment is no longer added, and a null cursor changes
        // nothing.
        if (isAdded() && null != cursor)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // moveToFirst is false for an empty result, which leads to the hide branch.
                    if (cursor.moveToFirst())
                    {
                        List<Survey> surveys = new ArrayList<Survey>();

                        do
                        {
                            Survey s = new Survey(cursor);
                            // Each Survey gets this fragment's item id, which is not taken from
                            // the cursor row.
                            s.setItemId(mItemId);
                            surveys.add(s);
                        } while (cursor.moveToNext());

                        mSurveyCard.setVisibility(View.VISIBLE);
                        mSurveyCard.setSurveys(surveys);
                        if (mContainer != null)
                            mContainer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mSurveyCard.setVisibility(View.GONE);
                        if (mContainer != null)
                            mContainer.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Bound to the main looper when the fragment object is made, so the posted work runs on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }
}
