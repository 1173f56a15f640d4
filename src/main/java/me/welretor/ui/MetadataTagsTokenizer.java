package me.welretor.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

/**
 * Tokenizer of the status update and comment boxes: a token starts at an @ (a mention) or a # (a hashtag).
 * While the user types one, the callback is asked to search for matching users or hashtags; a token picked
 * from the suggestions is shown in the highlight colour and followed by a space.
 */
public class MetadataTagsTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	private MetadataTagsCallback mMetadataTagsCallback;
	private int mHighlightColor;

	public MetadataTagsTokenizer(MetadataTagsCallback callback, int highlightColor) {
		mMetadataTagsCallback = callback;
		mHighlightColor = highlightColor;
	}

	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		boolean mention = false;
		boolean hashtag = false;

		// Search backwards for the nearest @ or # that is followed by more text.
		while (i > 0) {
			if (text.charAt(i - 1) == '@' && text.length() > i) {
				mention = true;
				break;
			}
			if (text.charAt(i - 1) == '#' && text.length() > i) {
				hashtag = true;
				break;
			}
			i--;
		}

		if (i < 1 || (text.charAt(i - 1) != '@' && text.charAt(i - 1) != '#')) {
			// not inside a token
			i = cursor;
		} else if (mention) {
			mMetadataTagsCallback.searchTag(text.subSequence(i, cursor).toString());
		} else if (hashtag) {
			mMetadataTagsCallback.searchHashtag(text.subSequence(i, cursor).toString());
		}
		return i;
	}

	@Override
	public int findTokenEnd(CharSequence text, int cursor) {
		return cursor;
	}

	@Override
	public CharSequence terminateToken(CharSequence text) {
		int i = text.length();
		while (i > 0 && text.charAt(i - 1) == ' ') {
			i--;
		}

		SpannableString token = new SpannableString(text.subSequence(0, i) + " ");
		if (text instanceof Spanned) {
			TextUtils.copySpansFrom((Spanned) text, 0, i, Object.class, token, 0);
		}
		token.setSpan(new ForegroundColorSpan(mHighlightColor), 0, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return token;
	}

	/**
	 * Asked to search for what matches the token being typed (the text after the @ or #).
	 */
	public interface MetadataTagsCallback {
		void searchTag(String filter);

		void searchHashtag(String filter);
	}
}
