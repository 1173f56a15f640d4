/*
 * Chat compose bar: a text field, a send button and a join button for channel rooms the user has
 * not joined. setInfo stores the room state and then sets up the join button, the text field and
 * the send button, in that order. A connectivity receiver feeds onReceive, which updates mIsOnline
 * and the send button. Sending builds a Message, advances the room's message index in
 * ChannelStateManager, posts it through MessagingManager and clears the field. Each room's draft
 * is saved to ChannelStateManager on detach and restored in setUpEditText, and typing and sending
 * are reported through MetricBuilder.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class MessageComposeLayout extends FrameLayout implements NetworkStateReceiver.NetworkChangeEventListener {

  private static final String TAG = LogUtils.getTag(MessageComposeLayout.class);
  private Context mContext;

  /**
   * Filled by the Dagger call in init; sendMessage posts through it.
   */
  @Inject
  MessagingManager mChannelCache;

  @InjectView(R.id.input_msg_text)
  protected EditText mInputMsgEditText;

  @InjectView(R.id.message_post_button)
  protected ImageButton mSendButton;

  @InjectView(R.id.topic_join_button)
  protected ChannelJoinButton mChannelJoinButton;

  /**
   * Registered in init and unregistered and nulled on detach; the null check in onAttachedToWindow
   * keeps a single registration at a time.
   */
  private BroadcastReceiver mNetworkStateReceiver;
  /**
   * Set by setInfo and by each connectivity broadcast; when false, setSendButtonState disables
   * sending.
   */
  private boolean mIsOnline;
  private String mRoomId;
  private User mSender;
  private boolean mIsRoomOpen;
  private boolean mIsMember;
  private String mRoomType;
  private String mItemId;
  /**
   * Limits the entry metric to one report per message: set on the first text change, cleared after
   * each send.
   */
  private boolean mIsTextTypingTracked=false;


  /**
   * The other two constructors delegate here, so init runs once per instance.
   */
  public MessageComposeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public MessageComposeLayout(Context context) {
    this(context, null);
  }

  public MessageComposeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * dismisses keyboard from window
   */
  public void dismissKeyboard() {
    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mInputMsgEditText.getWindowToken(), 0);
  }

  /**
   * sets the chat send button state
   */
  public void setSendButtonState() {

    // Online with a non-blank saved draft or non-blank current text enables the button. Online
    // with neither leaves it as it is. Offline always disables it.
    if (mIsOnline) {
      if (StringUtils.isNotBlank(ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId)) || StringUtils.isNotBlank(mInputMsgEditText.getText())) {
        makeSendButtonActive();
      }
    } else {
      makeSendButtonInActive();
    }
  }

  /**
   * specified in {@link me.welretor.ui.channels.NetworkStateReceiver.NetworkChangeEventListener#onReceive(boolean)}
   * sets values for network status
   * @param isOnline
   */
  @Override
  public void onReceive(boolean isOnline) {
    mIsOnline = isOnline;
    setSendButtonState();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The first attach skips this because init already registered a receiver; after a detach the
    // field is null, so a new receiver is registered.
    if (mNetworkStateReceiver == null) {
      mNetworkStateReceiver = new NetworkStateReceiver(this);
      mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The draft is saved under the current mRoomId before the receiver is dropped, so leaving
    // keeps the typed text for that room.
    saveState();
    if (mNetworkStateReceiver != null) {
      mContext.unregisterReceiver(mNetworkStateReceiver);
      mNetworkStateReceiver = null;
    }
  }

  protected void setRoomId(String id) {
    mRoomId = id;
  }

  protected void setIsRoomOpen(boolean open) {
    mIsRoomOpen = open;
    // enableEdiText calls equals on mRoomType, so setInfo must have set the type before this is
    // called.
    enableEdiText();
  }

  protected void setItemId(String itemId) {
    mItemId=itemId;
    mChannelJoinButton.setItemId(itemId);
  }

  protected void setInfo(String id, String type, boolean isOnline, User sender,  boolean isRoomOpen,boolean isMember) {
    mRoomId = id;
    mRoomType = type;
    mIsOnline = isOnline;
    mSender = sender;
    mIsRoomOpen = isRoomOpen;
    mIsMember = isMember;
    // setUpSendButton runs last and starts the button inactive, after the join button has chosen
    // which button is visible and the draft has been restored.
    setUpTopicChannelJoinButton();
    setUpEditText();
    setUpSendButton();
  }


  private void init(Context context) {
    // Views must be inflated before ButterKnife binds them by id, and mContext must be set before
    // the receiver and other methods use it.
    inflate(context, R.layout.msg_compose_layout, this);
    ButterKnife.inject(this);
    mContext = context;
    WelreTorApplication.getInstance().inject(this);
    mNetworkStateReceiver = new NetworkStateReceiver(this);
    context.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * saves EditText state in {@link me.welretor.ChannelStateManager}
   */

  protected void saveState() {
    // Text is trimmed, so a draft of only spaces is saved as an empty string.
    ChannelStateManager.setEditTextStateForRoomId(mContext, mRoomId, mInputMsgEditText.getText().toString().trim());
  }

  /**
   * Sends message to {@link me.welretor.cache.channels.MessagingManager}
   * @param message
   */


  protected void sendMessage(Message message) {
    mChannelCache.sendChatMessage(message);

  }


  /**
   * initializes onclick listeners of send button
   */

  protected void setUpSendButton() {
    makeSendButtonInActive();

    mSendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Data data = new Data();
        data.setBody(mInputMsgEditText.getText().toString().trim());
        // The index is the room's current maximum from ChannelStateManager, and
        // setCurrentMaxMessageIndex is called right after for the next message. Integer.parseInt
        // throws NumberFormatException if mRoomId is not numeric, and the exception is not caught
        // here.
        Message message = new Message(ChannelStateManager.getCurrentMaxMessageIndex(mContext, mRoomId),
            Integer.parseInt(mRoomId), StateManager.getUserId(mContext), "TEXT", data, Calendar.getInstance().getTime(),0);
        ChannelStateManager.setCurrentMaxMessageIndex(mContext, mRoomId);
        sendMessage(message);
        mInputMsgEditText.setText("");
        setHintText();
        makeSendButtonInActive();
        trackSendButton();
        // The flag is reset after setText, so the change from clearing the field does not fire the
        // entry metric when typing was already reported.
        mIsTextTypingTracked=false;
      }
    });
  }

  private void trackSendButton(){
    // Both metrics use the identifier chatTextButton and differ only in Type: submit here, entry
    // for typing. A non-numeric room id is logged and the metric is dropped.
    try {
      MetricBuilder builder = MetricBuilder.create()
          .setMetricType("action")
          .setIdentifier("chatTextButton")
          .addMetadata("ChannelId", Integer.parseInt(mRoomId))
          .addMetadata("Type", "submit");


      setItemIdMetric(builder);


      builder.track();
    }catch(NumberFormatException e) {
      DDLog.e(e.getMessage(), e);
    }
  }

  private void setItemIdMetric(MetricBuilder builder){
    // A null or empty item id is left out of the metadata.
    if(StringUtils.isNotEmpty(mItemId)){
      builder.addMetadata("ItemId", mItemId);
    }
  }

  /**
   * restores the saved text for the room and sets up the text change listener
   */

  protected void setUpEditText() {
    String typedData = ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId);
    enableEdiText();
    if (StringUtils.isNotBlank(typedData)) {
      // The draft is set before the watcher is added below, so restoring it does not count as
      // typing.
      mInputMsgEditText.setText(typedData);
      if (mIsOnline) {
        makeSendButtonActive();
      }
    } else {
      setHintText();
    }

    mInputMsgEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // isNotBlank is false for empty or whitespace-only text, so typing only spaces keeps the
        // button disabled.
        if (StringUtils.isNotBlank(s)) {
          makeSendButtonActive();
        } else {
          makeSendButtonInActive();
        }
        if(!mIsTextTypingTracked){
          trackMessageTyping();
          mIsTextTypingTracked=true;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The field gets a DDActionMode as its custom text-selection callback.
    mInputMsgEditText.setCustomSelectionActionModeCallback(new DDActionMode(mInputMsgEditText));
  }

  private void trackMessageTyping(){
    try {
      MetricBuilder builder = MetricBuilder.create()
          .setMetricType("action")
          .setIdentifier("chatTextButton")
          .addMetadata("ChannelId", Integer.parseInt(mRoomId))
          .addMetadata("Type", "entry");

      setItemIdMetric(builder);
      builder.track();
    }catch(NumberFormatException e) {
      DDLog.e(e.getMessage(), e);
    }
  }

  private void enableEdiText() {
    // Open GROUP rooms are editable. Open TOPIC and SESSION rooms also need membership. A closed
    // room or any other type is disabled; for example, an open TOPIC room with mIsMember false
    // gives a disabled field.
    if (mIsRoomOpen && mRoomType.equals("GROUP")) {
      mInputMsgEditText.setEnabled(true);
    } else if(mIsRoomOpen && mIsMember && isRoomTypeChannel()) {
      mInputMsgEditText.setEnabled(true);
    }else{
      mInputMsgEditText.setEnabled(false);
    }
  }

  private void setHintText() {
    // Channel members get the joined hint at 16 sp. Non-members get a preview hint in its own
    // colour at 14 sp. Other room types get a generic hint at 16 sp.
    if (isRoomTypeChannel()) {
      if (mIsMember) {
        mInputMsgEditText.setHint(R.string.joined_channel_text);
        mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.text_color));
        mInputMsgEditText.setTextSize(16);
      } else {
        mInputMsgEditText.setHint(R.string.join_channel_preview_text);
        mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.chnanel_join_preview_text));
        mInputMsgEditText.setTextSize(14);
      }
    } else {
      mInputMsgEditText.setHint(R.string.write_something);
      mInputMsgEditText.setTextSize(16);

    }
  }


  protected void makeSendButtonInActive() {
    // Disabled look: both the background and the icon are tinted with the send_message_button
    // colours.
    mSendButton.setEnabled(false);
    mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
    mSendButton.getBackground().setColorFilter(getResources().getColor(R.color.send_message_button_background), PorterDuff.Mode.SRC_ATOP);
    UIUtils.tintDrawable(mSendButton.getDrawable(), getResources().getColor(R.color.send_message_button));
  }

  protected void makeSendButtonActive() {
    // Checks the live connection through Utils rather than mIsOnline. GROUP rooms also need a
    // non-blank sender id. If either check fails, the button is left as it is rather than
    // disabled.
    if (Utils.isNetworkConnected(mContext)) {
      if (!mRoomType.equals("GROUP") || !StringUtils.isBlank(mSender.getUserId())) {
        mSendButton.setEnabled(true);
        mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
        mSendButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(mContext), PorterDuff.Mode.SRC_ATOP);
        UIUtils.tintDrawable(mSendButton.getDrawable(), Color.WHITE);
      }
    }
  }


  private void setUpTopicChannelJoinButton() {

    // The cast requires the text field's parent in msg_compose_layout to be a RelativeLayout; the
    // LEFT_OF rule places the field beside whichever button is shown.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInputMsgEditText.getLayoutParams();
    // Non-members of a TOPIC or SESSION room see the join button in place of the send button.
    if (!mIsMember && isRoomTypeChannel()) {
      mChannelJoinButton.setVisibility(VISIBLE);
      mChannelJoinButton.setChannelJoinButton(mRoomId,"join");
      params.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
      mSendButton.setVisibility(GONE);
    } else {
      params.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
      mChannelJoinButton.setVisibility(GONE);
      mSendButton.setVisibility(VISIBLE);
    }
  }

  private boolean isRoomTypeChannel() {
    // StringUtils.equals is null-safe, so a null room type does not count as a channel.
    return StringUtils.equals("TOPIC", mRoomType) || StringUtils.equals("SESSION", mRoomType);
  }



}
