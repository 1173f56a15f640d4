/*
 * Binds the eight annotated fields of TargetedOfferCard to views found by id in the source,
 * casting each one to its field type. The fields are two person views, three text views, an image
 * view and two buttons. findRequiredView fails when an id is absent, so once inject returns every
 * field is set. reset sets all eight back to null.
 */
package me.welretor.ui.cards;

import android.view.View;

import butterknife.ButterKnife;

public class TargetedOfferCard$$ViewInjector
{
	/**
	 * Fields are assigned in a fixed order, and a missing id stops the run there, leaving the
	 * later fields unset. A view of another class under one of these ids throws ClassCastException
	 * at its cast.
	 */
	public static void inject( ButterKnife.Finder finder, TargetedOfferCard target, Object source )
	{
		View view;
		view = finder.findRequiredView( source, me.welretor.R.id.target_user, "field 'targetUserProfilePic'" );
		target.targetUserProfilePic = ( me.welretor.views.CircularPersonView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.exhibitor_user, "field 'exhibitorUserProfilePic'" );
		target.exhibitorUserProfilePic = ( me.welretor.views.CircularPersonView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.exhibitor_name, "field 'exhibitorNameText'" );
		target.exhibitorNameText = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.offer_title, "field 'titleText'" );
		target.titleText = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.offer_description, "field 'descriptionText'" );
		target.descriptionText = ( android.widget.TextView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.offer_enticement_image, "field 'offerEnticementImageView'" );
		target.offerEnticementImageView = ( android.widget.ImageView ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.redeem_offer_button, "field 'redeemOfferButton'" );
		target.redeemOfferButton = ( android.widget.Button ) view;
		view = finder.findRequiredView( source, me.welretor.R.id.offer_location_finder, "field 'offerLocationButton'" );
		target.offerLocationButton = ( android.widget.Button ) view;
	}

	/**
	 * After reset the card must be injected again before setData touches its views, or those calls
	 * reach null fields.
	 */
	public static void reset( TargetedOfferCard target )
	{
		target.targetUserProfilePic = null;
		target.exhibitorUserProfilePic = null;
		target.exhibitorNameText = null;
		target.titleText = null;
		target.descriptionText = null;
		target.offerEnticementImageView = null;
		target.redeemOfferButton = null;
		target.offerLocationButton = null;
	}
}
