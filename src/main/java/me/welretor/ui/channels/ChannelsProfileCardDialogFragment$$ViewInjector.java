/*
 * Binds the profile card's fourteen views from an inflated layout into the fragment's fields, and
 * clears them again. inject looks up each view by resource id through the Finder, casts it to the
 * field's declared type and stores it in the target. reset sets the same fourteen fields back to
 * null. Code that reads the fields after reset sees null rather than an old view.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class ChannelsProfileCardDialogFragment$$ViewInjector {
  /**
   * findRequiredView gets a field description so that its error can name the field when the id is
   * absent from source. A view whose class differs from the field's type fails at the cast with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.channels.ChannelsProfileCardDialogFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mProfileNameTV'");
    target.mProfileNameTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_company, "field 'mProfileCompanyTV'");
    target.mProfileCompanyTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_title, "field 'mProfileTitleTV'");
    target.mProfileTitleTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_pic, "field 'mProfilePhotoImageView'");
    target.mProfilePhotoImageView = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = (ImageView) view;
    view = finder.findRequiredView(source, R.id.block, "field 'mBlockButton'");
    target.mBlockButton = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.chat, "field 'mChatButton'");
    target.mChatButton = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.follow, "field 'mFollowButton'");
    target.mFollowButton = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.block_button_image, "field 'mBlockButtonImage'");
    target.mBlockButtonImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.block_button_text, "field 'mBlockButtonTV'");
    target.mBlockButtonTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.follow_button_image, "field 'mFollowButtonImage'");
    target.mFollowButtonImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.follow_button_text, "field 'mFollowButtonTV'");
    target.mFollowButtonTV = (TextView) view;
    view = finder.findRequiredView(source, R.id.chat_button_image, "field 'mChatButtonImage'");
    target.mChatButtonImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chat_button_text, "field 'mChatButtonTV'");
    target.mChatButtonTV = (TextView) view;
  }

  /**
   * Clears every bound reference in the same order inject set them, so the discarded layout is no
   * longer reachable through the fragment.
   */
  public static void reset(me.welretor.ui.channels.ChannelsProfileCardDialogFragment target) {
    target.mProfileNameTV = null;
    target.mProfileCompanyTV = null;
    target.mProfileTitleTV = null;
    target.mProfilePhotoImageView = null;
    target.mCancel = null;
    target.mBlockButton = null;
    target.mChatButton = null;
    target.mFollowButton = null;
    target.mBlockButtonImage = null;
    target.mBlockButtonTV = null;
    target.mFollowButtonImage = null;
    target.mFollowButtonTV = null;
    target.mChatButtonImage = null;
    target.mChatButtonTV = null;
  }
}
