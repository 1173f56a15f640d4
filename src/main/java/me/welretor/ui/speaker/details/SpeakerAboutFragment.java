/*
 * Fragment for a speaker's About tab. It takes the speaker view model from its arguments. It shows
 * the description in a web card, hiding the card when the description is blank. It embeds survey
 * and rating child fragments keyed by the speaker's item id. The sticky-tab host must hand over a
 * scroll listener before the view is built, and it later reads the scroll view back through
 * getScrollView.
 */
package me.welretor.ui.speaker.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang3.StringUtils;

public class SpeakerAboutFragment extends SpeakerBaseFragment {

	private StickyScrollListener mScrollListener;
	private ObservableScrollView mObservableScrollView;

	/**
	 * The view model goes into the arguments as a Serializable, so it comes back when the system
	 * recreates the fragment.
	 */
	public static SpeakerAboutFragment newInstance(SpeakerViewModel speakerViewModel) {
		SpeakerAboutFragment fragment = new SpeakerAboutFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_SPEAKER_VIEW_MODEL_ID, speakerViewModel);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Reads the model before super.onCreate, so it is set before any later lifecycle step uses
		// it.
		if (getArguments() != null) {
			mSpeakerViewModel = (SpeakerViewModel) getArguments().getSerializable(ARG_SPEAKER_VIEW_MODEL_ID);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.speaker_about, container, false);
		mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.speaker_about_scrollview);
		// Uses whatever listener setFragmentScrollListener stored earlier; if none was set, null
		// is passed.
		mObservableScrollView.setScrollListener(mScrollListener);

		WebCardView webCardView = (WebCardView) view.findViewById(R.id.speaker_about_web_card);
		webCardView.setTitleVisibility(View.GONE);
		if (StringUtils.isNotBlank(mSpeakerViewModel.getDescription())) {
			webCardView.setWebViewData(mSpeakerViewModel.getDescription());
		} else {
			webCardView.setVisibility(View.GONE);
		}

		// replace swaps out any fragment already in each container instead of adding a second one
		// when the view is rebuilt.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.speaker_about_survey_card, SurveyCardFragment.createInstance(mSpeakerViewModel.getItemId()))
				.replace(R.id.speaker_about_rating_card, RatingCardFragment.createInstance(mSpeakerViewModel.getItemId(), mSpeakerViewModel.getName(), null))
				.commit();

		return view;
	}


	@Override
	public void trackStickyTabFragment(String id) {

	}

	@Override
	public void setFragmentScrollListener(StickyScrollListener callback) {
		// Only stored here; it takes effect on the scroll view created in the next onCreateView.
		mScrollListener = callback;
	}

	@Override
	public ObservableScrollView getScrollView() {
		return mObservableScrollView;
	}
}
