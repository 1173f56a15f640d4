/*
 * Base for the speaker detail tabs: holds the shared view model and the argument key, and mirrors
 * the sticky header's scroll onto each tab's scroll view.
 */
package me.welretor.ui.speaker.details;

import android.support.v4.app.Fragment;

import me.welretor.ui.views.parallexedtabs.StickyFragmentHelper;

public abstract class SpeakerBaseFragment extends Fragment implements StickyFragmentHelper {

	protected SpeakerViewModel mSpeakerViewModel;

	protected static final String ARG_SPEAKER_VIEW_MODEL_ID = "speakerViewModelId";

	public void setSpeakerViewModel(SpeakerViewModel speakerViewModel) {
		this.mSpeakerViewModel = speakerViewModel;
	}

	@Override
	public void syncScroll(float scrollY) {
		if (getScrollView() != null) {
			// The offset is negated and truncated; for example, scrollY of -120.5 scrolls the view
			// to y = 120.
			getScrollView().scrollTo(0, (int) -(scrollY));
		}
	}
}
