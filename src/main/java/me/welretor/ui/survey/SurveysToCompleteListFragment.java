/*
 * Lists the surveys handed to its activity in an intent extra, one SurveyToCompleteRowItemView per
 * row. If the extra is absent, the host activity is finished instead. Tapping a row records a
 * selection metric and starts the survey for that row's survey and item ids. Building the view
 * records a view metric carrying the tracking data of the surveys that have any. onResume redraws
 * the rows so their checkmarks reflect StateManager after a survey screen returns.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.StartSurveyFragmentActivity;

public class SurveysToCompleteListFragment extends BaseFragment {

    /**
     * Key under which SurveysToCompleteListFragmentActivity.createIntent stores the list.
     */
    public static final String SURVEYS_LIST_KEY = "surveyslist";

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.surveys_to_complete_list_fragment, container, false);
        if(getActivity().getIntent().hasExtra(SURVEYS_LIST_KEY)){
            // The cast is unchecked: the extra is taken to be the list of SurveyToComplete that
            // createIntent stored.
            final List<SurveyToComplete> surveysToComplete = (List<SurveyToComplete>)getActivity().getIntent().getSerializableExtra(SURVEYS_LIST_KEY);

            mListView = ButterKnife.findById(root, R.id.surveys_to_complete_list_view);
            // The resource id is 0 because getView inflates its own row layout and never uses the
            // adapter's resource.
            mListView.setAdapter(new SurveysToCompleteAdapter(getActivity().getApplicationContext(), 0, surveysToComplete));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The item comes from the adapter, so position indexes the list taken from the
                    // extra.
                    SurveyToComplete clickedItem = (SurveyToComplete)adapterView.getItemAtPosition(position);
                    MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("surveySelectButton")
                    .addMetadata("View", "surveysToComplete")
                    .addMetadata("SurveyId", clickedItem.getSurveyId())
                    .addMetadata("ItemId", clickedItem.getItemId())
                    .addMetadata("Index", position)
                    .track();
                    startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), clickedItem.getSurveyId(), clickedItem.getItemId(), null));
                }
            });

            // Surveys whose getTrackedSurvey returns null are left out, so the metric's list can
            // be shorter than the displayed one.
            List<TrackerHelper.TrackedSurvey> trackedSurveys = new ArrayList<TrackerHelper.TrackedSurvey>();
            for(SurveyToComplete surveyToComplete : surveysToComplete) {
                TrackerHelper.TrackedSurvey trackedSurvey = surveyToComplete.getTrackedSurvey();
                if(trackedSurvey != null){
                    trackedSurveys.add(trackedSurvey);
                }
            }
            MetricBuilder.create()
            .setMetricType("view")
            .setIdentifier("surveysToComplete")
            .addMetadata("Surveys", trackedSurveys)
            .track();

            setFlockActionBarTitle(R.string.surveys_to_complete);
        } else {
            getActivity().finish();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // invalidateViews makes every visible row run getView again. That re-queries StateManager,
        // so a survey finished in the launched activity shows its checkmark on return.
        mListView.invalidateViews();
    }

    private static class SurveysToCompleteAdapter extends ArrayAdapter<SurveyToComplete> {

        public SurveysToCompleteAdapter(Context context, int resource, List<SurveyToComplete> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView as the row when one is given, otherwise inflates a layout whose
            // root must be a SurveyToCompleteRowItemView. Each call rebinds the whole row.
            SurveyToCompleteRowItemView row = (SurveyToCompleteRowItemView)convertView;
            if(row == null) {
                row = (SurveyToCompleteRowItemView)LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item_view, parent, false);
            }
            row.setSurveyToComplete(getItem(position));
            return row;
        }
    }
}
