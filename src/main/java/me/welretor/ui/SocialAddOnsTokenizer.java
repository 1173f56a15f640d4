/*
 * Supplies the tokenizer for a MultiAutoCompleteTextView. The text after the nearest '@' or '#'
 * before the cursor counts as the token being typed. As a side effect, findTokenStart passes that
 * text to the callback: searchTag for '@' and searchHashtag for '#'. findTokenEnd returns the
 * cursor unchanged, and terminateToken appends a space after a chosen completion.
 */
package me.welretor.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class SocialAddOnsTokenizer implements MultiAutoCompleteTextView.Tokenizer {

	private SocialAddOnsCallback mSocialCallback;

	public SocialAddOnsTokenizer (SocialAddOnsCallback callback) {
		mSocialCallback = callback;
	}

	@Override
	public int findTokenStart(CharSequence text, int cursor) {
		int i = cursor;
		boolean hit = false;
		boolean hashtag = false;

		//Search backwards for the nearest special character (@ or #) that is followed by more text.
		while (i > 0) {
			// The length check requires at least one character after the symbol, so a bare '@' or
			// '#' is not a token yet. Example: "hi @jo" with the cursor at 6 stops at i=4 and
			// reports "jo".
			if (text.charAt(i - 1) == '@' && text.length() > i) {
				hit = true;
				break;
			}
			if (text.charAt(i - 1) == '#' && text.length() > i) {
				hashtag = true;
				break;
			}
			i--;
		}

		//for handling cornercase when you're in between a space and beginning of any token()
		if(i<1 || (text.charAt(i - 1) !='@' && text.charAt(i - 1) !='#')) {
			i= cursor;
		} else {
			if (hit) { //found a  mention tag
				// substring(i) runs to the end of the whole text, not just to the cursor.
				mSocialCallback.searchTag(text.toString().substring(i));
			} else if (hashtag) { //found a hashtag
				mSocialCallback.searchHashtag(text.toString().substring(i));
			}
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

		if (i > 0 && text.charAt(i - 1) == ' ' ) {
			return text;
		} else {
			// Spanned input is copied into a SpannableString with the trailing space, so
			// formatting spans on the token survive.
			if (text instanceof Spanned) {
				SpannableString sp = new SpannableString(text + " ");
				TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
				return sp;
			} else {
				return text + " ";
			}
		}

	}
	
	/**
	 * Implemented by the owner of the text field, which receives the typed text after '@' or '#'
	 * while the user is typing.
	 */
	public interface SocialAddOnsCallback {
		public void searchTag(String string);

		public void searchHashtag(String string);
	}
}
