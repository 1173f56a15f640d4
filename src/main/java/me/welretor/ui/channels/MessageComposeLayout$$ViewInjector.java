/*
 * Binds the three views of a MessageComposeLayout to its fields by resource id through
 * ButterKnife's finder, casting each to its field type, and sets those fields back to null in
 * reset.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import me.welretor.R;

public class MessageComposeLayout$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageComposeLayout target, Object source) {
    View view;
    // findRequiredView fails when the id is not found, and the string names the field in that
    // failure.
    view = finder.findRequiredView(source, R.id.input_msg_text, "field 'mInputMsgEditText'");
    target.mInputMsgEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.topic_join_button, "field 'mChannelJoinButton'");
    target.mChannelJoinButton = (ChannelJoinButton) view;
    view = finder.findRequiredView(source, R.id.message_post_button, "field 'mSendButton'");
    target.mSendButton = (ImageButton) view;
  }

  public static void reset(MessageComposeLayout target) {
    target.mInputMsgEditText = null;
    target.mChannelJoinButton = null;
    target.mSendButton = null;
  }
}
