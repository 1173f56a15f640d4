package me.welretor.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Tokenizer of the status update and comment boxes: SocialAddOnsTokenizer's @mention and #hashtag tokens, with
 * a token picked from the suggestions shown in the highlight colour (SocialAutoCompleteTextView adds the space
 * after it, where it marks the tag).
 */
public class MetadataTagsTokenizer extends SocialAddOnsTokenizer {

	private int mHighlightColor;

	public MetadataTagsTokenizer(MetadataTagsCallback callback, int highlightColor) {
		super(callback);
		mHighlightColor = highlightColor;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		// Drops trailing spaces so that the highlight covers only the token. For example, "#java
		// " becomes "#java" with the colour on characters 0 to 5.
		int i = text.length();
		while (i > 0 && text.charAt(i - 1) == ' ') {
			i--;
		}

		SpannableString token = new SpannableString(text.subSequence(0, i));
		// Spans already on the typed text are kept under the new colour span.
		if (text instanceof Spanned) {
			TextUtils.copySpansFrom((Spanned) text, 0, i, Object.class, token, 0);
		}
		token.setSpan(new ForegroundColorSpan(mHighlightColor), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return token;
	}

	/**
	 * Asked to search for what matches the token being typed (the text after the @ or #).
	 */
	public interface MetadataTagsCallback extends SocialAddOnsCallback {
	}
}
