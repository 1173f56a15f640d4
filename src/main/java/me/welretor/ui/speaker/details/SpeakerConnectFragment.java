/*
 * Fragment for a speaker's Connect tab. It reads the speaker view model from its arguments and
 * fills a non-collapsible links card with one row for each contact field that is not blank. The
 * in-app row opens the linked user's profile. The website and social rows open their URLs through
 * an ACTION_VIEW intent. Each icon is tinted with the app's primary color. As in the About tab,
 * the scroll listener must be set before onCreateView, and the host reads the scroll view through
 * getScrollView.
 */
package me.welretor.ui.speaker.details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.cards.CollapsableLinksCardView;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

import org.apache.commons.lang3.StringUtils;

public class SpeakerConnectFragment extends SpeakerBaseFragment {

    private StickyScrollListener mScrollListener;
    private ObservableScrollView mObservableScrollView;

    /**
     * Stores the model as a Serializable argument, so onCreate can read it back after the fragment
     * is recreated.
     */
    public static SpeakerConnectFragment newInstance(SpeakerViewModel speakerViewModel) {
        SpeakerConnectFragment fragment = new SpeakerConnectFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SPEAKER_VIEW_MODEL_ID, speakerViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Set before super.onCreate, so the model is available by the time onCreateView runs.
            mSpeakerViewModel = (SpeakerViewModel) getArguments().getSerializable(ARG_SPEAKER_VIEW_MODEL_ID);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is not used; this fragment's own inflated layout is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.speaker_connect, container, false);
        mObservableScrollView = (ObservableScrollView) view.findViewById(R.id.speaker_connect_scrollview);
        // Passes the listener stored by setFragmentScrollListener, which is null if the host has
        // not called it yet.
        mObservableScrollView.setScrollListener(mScrollListener);

        CollapsableLinksCardView connectCard = (CollapsableLinksCardView) view.findViewById(R.id.speaker_connect_connect_card);
        // Keeps every connection row visible instead of allowing the card to fold.
        connectCard.setCollapsable(false);

        // Rows are added one after another in the order of these checks, each only when its field
        // is not blank.
        if (StringUtils.isNotBlank(mSpeakerViewModel.getConnectedUserId())) {
            connectCard.addConnectionItem(R.string.connect_in_app,
                    ProfileDisplayFragmentActivity.createProfileActivityIntent(mSpeakerViewModel.getConnectedUserId(), getActivity()),
                    UIUtils.colorImageDrawables(R.drawable.connect_in_app, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }
        if (StringUtils.isNotBlank(mSpeakerViewModel.getWebsite())) {
            // Every external link goes through Utils.getValidUrl before Uri.parse, and opens with
            // ACTION_VIEW in whatever app handles the URI.
            connectCard.addConnectionItem(R.string.view_website,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getWebsite()))),
                    UIUtils.colorImageDrawables(R.drawable.view_website, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }
        if (StringUtils.isNotBlank(mSpeakerViewModel.getFacebook())) {
            connectCard.addConnectionItem(R.string.facebook,
                new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getFacebook()))),
                    UIUtils.colorImageDrawables(R.drawable.facebook, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }
        // The check uses the Twitter field, but the intent is built from getTwitterUrl instead.
        if (StringUtils.isNotBlank(mSpeakerViewModel.getTwitter())) {
            connectCard.addConnectionItem(R.string.twitter,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getTwitterUrl()))),
                    UIUtils.colorImageDrawables(R.drawable.twitter, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }
        if (StringUtils.isNotBlank(mSpeakerViewModel.getLinkedIn())) {
            connectCard.addConnectionItem(R.string.linkedin,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getValidUrl(mSpeakerViewModel.getLinkedIn()))),
                    UIUtils.colorImageDrawables(R.drawable.linkedin, getActivity(), UIUtils.getPrimaryColor(getActivity())));
        }

        return view;
    }

    @Override
    public void trackStickyTabFragment(String id) {

    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener callback) {
        // Only stored here; it is applied to the scroll view in the next onCreateView.
        mScrollListener = callback;
    }

    @Override
    public ObservableScrollView getScrollView() {
        // Null until onCreateView has run; syncScroll in the base class skips scrolling in that
        // case.
        return mObservableScrollView;
    }

}
