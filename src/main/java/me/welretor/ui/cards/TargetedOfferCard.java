/*
 * Shows a targeted offer as a card: pictures of the current user and the exhibitor, the exhibitor
 * name, title, description, an optional image, a redeem button and an optional map button.
 * Construction inflates the layout and injects the view fields, so setData can be called right
 * away. A redeem tap reports the redemption to the server, then either queues a background job to
 * email collateral or opens the meeting request screen, depending on whether the offer has a
 * collateral URL. Both taps log an action metric tagged with the view set passed to
 * setTrackerViewSet.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailCollateralJob;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class TargetedOfferCard extends BaseCardView {

	@InjectView(R.id.target_user)
	CircularPersonView targetUserProfilePic;
	@InjectView(R.id.exhibitor_user)
	CircularPersonView exhibitorUserProfilePic;
	@InjectView(R.id.exhibitor_name)
	TextView exhibitorNameText;
	@InjectView(R.id.offer_title)
	TextView titleText;
	@InjectView(R.id.offer_description)
	TextView descriptionText;
	@InjectView(R.id.offer_enticement_image)
	ImageView offerEnticementImageView;
	@InjectView(R.id.redeem_offer_button)
	Button redeemOfferButton;
	@InjectView(R.id.offer_location_finder)
	Button offerLocationButton;
	private Context mContext;
	/**
	 * Stays null until setTrackerViewSet is called; until then the null goes out as the View
	 * metadata.
	 */
	private String mTrackerViewSet;

	public TargetedOfferCard(Context context) {
		// Delegates with null attributes, so setup runs exactly once whichever constructor is
		// used.
		this(context, null);
	}

	public TargetedOfferCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	public int getLayoutIdToInflate() {
		return R.layout.targeted_offer_card_view;
	}

	public void setTrackerViewSet(String viewSet) {
		this.mTrackerViewSet = viewSet;
	}

	public void setData(final TargetedOffer targetedOffer) {

		User currentUser = StateManager.getUser(mContext);
		targetUserProfilePic.setGenericData(currentUser.getImageUrl(),
				currentUser.getName());

		// An empty exhibitor name or description leaves that text view as it was, while an empty
		// title falls back to the untitled string.
		final String exhibitorName = targetedOffer.getExhibitorName();
		exhibitorUserProfilePic.setGenericData(
				targetedOffer.getExhibitorLogoUrl(), exhibitorName);
		if (StringUtils.isNotEmpty(exhibitorName))
			exhibitorNameText.setText(exhibitorName);

		String offerTitle = targetedOffer.getName();

		if (StringUtils.isNotEmpty(offerTitle))
			titleText.setText(offerTitle);
		else
			titleText.setText(R.string.untitled_offer);

		String offerDescription = targetedOffer.getDescription();
		if (StringUtils.isNotEmpty(offerDescription))
			descriptionText.setText(offerDescription);

		if (StringUtils.isNotEmpty(targetedOffer.getImageUrl())) {
			// Firing off the image load
			Picasso.with(mContext).load(targetedOffer.getImageUrl())
					.placeholder(R.drawable.ic_default_prod_image)
					.into(offerEnticementImageView);
			offerEnticementImageView.setVisibility(View.VISIBLE);
		} else {
			offerEnticementImageView.setVisibility(View.GONE);
		}

		final String collateralURL = targetedOffer.getCollateralUrl();
		// Button label rules: redeemed with a collateral URL shows email sent, a URL alone shows
		// the collateral text, and no URL shows the meet-to-redeem text whatever isRedeemed
		// returns.
		if (targetedOffer.isRedeemed()
				&& StringUtils.isNotEmpty(collateralURL)) {
			redeemOfferButton.setText(R.string.email_sent);
		} else if (StringUtils.isNotEmpty(collateralURL)) {
			redeemOfferButton.setText(R.string.collateral_offer);
		} else {
			redeemOfferButton
					.setText(R.string.meet_to_redeem_button_text);
		}

		int redeemButtonTextColor = UIUtils.getPrimaryColor(mContext);
		redeemOfferButton.setTextColor(redeemButtonTextColor);
		redeemOfferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				trackMetricOnButtonClick("targetedOffer", targetedOffer);

				// The response handler is empty, so what the tap does next does not wait for or
				// depend on this call.
				ServerApi.redeemTargetedOffer(targetedOffer.getOfferId(),
						targetedOffer.getExhibitorId(),
						targetedOffer.getCollateralId(),
						new NetworkRequestCallBack<Boolean>() {
							@Override
							protected void handleResponse(
									ApiResponse<Boolean> response) {
							}
						});

				if (StringUtils.isNotEmpty(collateralURL)) {
					emailCollateral(targetedOffer.getExhibitorId(),
							targetedOffer.getCollateralId());
					// The label switches to email sent at once, the same label a redeemed offer
					// with collateral gets on the next bind.
					redeemOfferButton.setText(R.string.email_sent);
				} else {
					startExhibitorMeetingFlow(targetedOffer);
				}
			}
		});

		// Visibility follows the booth name, but the listener below is set either way; the map is
		// opened with the exhibitor item id under the ARGS key.
		if (StringUtils.isEmpty(targetedOffer.getBoothName())) {
			offerLocationButton.setVisibility(View.GONE);
		} else {
			offerLocationButton.setVisibility(View.VISIBLE);
		}

		offerLocationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trackMetricOnButtonClick("targetedOfferMapButton",
						targetedOffer);
				Intent ret = new Intent(mContext, MapsActivity.class);
				ret.putExtra("ARGS", targetedOffer.getExhibitorItemId());
				mContext.startActivity(ret);
			}
		});
	}

	private void setup() {
		View view = inflate(mContext, getLayoutIdToInflate(), null);
		addView(view);
		ButterKnife.inject(this);
	}

	private void trackMetricOnButtonClick(String identifier,
			TargetedOffer targetedOffer) {
		MetricBuilder metricBuilder = MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier(identifier)
				.addMetadata("View", mTrackerViewSet)
				.addMetadata("OfferId", targetedOffer.getOfferId());
		// CallToAction is added only for the redeem tap. It is keyed on the collateral id, while
		// the click path chooses by the collateral URL.
		if (identifier.equals("targetedOffer")) {
			if (targetedOffer.getCollateralId() != null) {
				metricBuilder.addMetadata("CallToAction", "collateral");
			} else {
				metricBuilder.addMetadata("CallToAction", "meeting");
			}
		}
		metricBuilder.track();
	}

	private void startExhibitorMeetingFlow(final TargetedOffer targetedOffer) {
		Intent scheduleMeetingIntent = RequestMeetingActivity
				.createRequestMeetingActivityIntent(mContext,
						targetedOffer.getOfferId(),
						targetedOffer.getExhibitorItemId(),
						targetedOffer.getBoothName(), null,
						targetedOffer.getExhibitorName(),
						RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);
		mContext.startActivity(scheduleMeetingIntent);

	}

	private void emailCollateral(String exhibitorId, String collateralId) {
		// The email goes out through a job queued on ApiJobManager, so the tap returns without
		// waiting for it.
		ApiJobManager.getInstance(mContext).addJobInBackground(
				new EmailCollateralJob(exhibitorId, collateralId));
	}
}
