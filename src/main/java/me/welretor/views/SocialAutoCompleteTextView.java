/*
 * A multi-token text field that suggests user mentions and hashtags while the user types, and
 * stores each chosen one as a colored span that carries its tag data. The tokenizer calls
 * searchTag or searchHashtag with the current word. Each of these filters a local cursor adapter,
 * sets it as the dropdown adapter and may fetch more entries from the server, which are handed to
 * the cache manager for storage. Picking a row replaces the typed word with a span, and a text
 * watcher drops spans that edits touch. getMetadataTags collects the spans plus any #word matches.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.HashTagDAO;
import me.welretor.db.dao.MentionDAO;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Hashtag;
import me.welretor.model.Mention;
import me.welretor.model.User;
import me.welretor.model.activityfeed.MetadataTag;
import me.welretor.ui.MetadataTagsTokenizer;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class SocialAutoCompleteTextView extends MultiAutoCompleteTextView {
	
	/**
	 * Log tag used when a cache write for server results fails.
	 */
	private final String TAG = LogUtils.getTag(SocialAutoCompleteTextView.class);
	
	/**
	 * Filled in by the injection call in setup, so it is null until setup has run; used to queue
	 * writes of server results.
	 */
	@Inject
	CacheManager mCacheManger;
	
	private AtMentionUserCursorAdapter mAtMentionAdapter;
	private HashTagCursorAdapter mHashTagAdapter;
	private Context mContext;
	/**
	 * True only while addMetaDataString rewrites the text, so the text watcher leaves that edit
	 * alone instead of removing spans it touches.
	 */
	private boolean mJustSelectedAutoComplete = false;
	/**
	 * Read once in setup from stored state; when false, mention searches never reach the server
	 * and use only the local query.
	 */
	private boolean mHasMoreUsers = false;
	/**
	 * Shared by both searches, so the same word sent twice in a row by the tokenizer does not
	 * refilter or send a second request.
	 */
	private String mLastSearchedFilter;
	
	private MetadataTagsTokenizer.MetadataTagsCallback mMetadataTagsCallback = new MetadataTagsTokenizer.MetadataTagsCallback() {
		
		// Last filter considered for a server mention lookup, updated even when the call was
		// skipped.
		private String previousServerFilter = "";
		// Whether the last server response had entries; both the mention and the hashtag callbacks
		// set it.
		private boolean gotResultsFromServer = true;
		
		@Override
		public void searchTag(String filter) {
			// Blank words are ignored, as is a repeat of the last word.
			if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)){
				mLastSearchedFilter = filter;
				mAtMentionAdapter.getFilter().filter(filter);
				setAdapter(mAtMentionAdapter);
				// The server is asked only for words of three or more characters, and only when
				// stored state says more users exist.
				if (mHasMoreUsers && filter.length() >= 3) {
					boolean shouldCallApi = true;
					if (StringUtils.isNotBlank(previousServerFilter)) {
						// A word containing the previous one, e.g. "anna" after "ann", calls again
						// only if "ann" returned entries, since an empty answer for the shorter
						// word is taken to mean none for the longer.
						if (filter.contains(previousServerFilter)) {
							shouldCallApi = gotResultsFromServer;
						}
					}
					if (shouldCallApi) {
						getMentions(filter);
					}
					previousServerFilter = filter;
				}
			}
		}
		
		@Override
		public void searchHashtag(String filter) {
			if (!StringUtils.equals(mLastSearchedFilter, filter) && StringUtils.isNotBlank(filter)){
				mLastSearchedFilter = filter;
				mHashTagAdapter.getFilter().filter(filter);
				setAdapter(mHashTagAdapter);
				// Hashtags go to the server on every new non-blank word, with no length minimum.
				getHashtags(filter);
			}
		}
		
		private void getMentions(String filter) {
			ServerApi.getMentions(filter, new NetworkRequestCallBack<List<Mention>>() {
				
				@Override
				protected void handleResponse(ApiResponse<List<Mention>> response) {
					// Feeds the narrowing check in searchTag for the next mention word.
					gotResultsFromServer = !response.getValue().isEmpty();
					try {
						// Results go to the cache manager with the mention DAO; any exception is
						// only logged.
						mCacheManger.addTask(new ListCacheCallable<>(new MentionDAO(), response.getValue()), null);
					} catch (Exception e) {
						DDLog.e(TAG, e.getMessage(), e);
					}
				}
			});
		}
		
		private void getHashtags(String filter) {
			ServerApi.getHashtags(filter, new NetworkRequestCallBack<List<Hashtag>>(){

				@Override
				protected void handleResponse(ApiResponse<List<Hashtag>> response) {
					// Sets the same flag as the mention callback, so a hashtag response also
					// steers the next mention narrowing decision.
					gotResultsFromServer = !response.getValue().isEmpty();
					try {
						mCacheManger.addTask(new ListCacheCallable<>(new HashTagDAO(), response.getValue()), null);
					} catch (Exception e) {
						DDLog.e(TAG, e.getMessage(), e);
					}
				}
				
			});
		}
	};
	
	/**
	 * Every constructor ends in setup, which creates the adapters and injects the cache manager
	 * before the view is used.
	 */
	public SocialAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public SocialAutoCompleteTextView(Context context) {
		super(context);
		setup(context);
	}
	
	/**
	 * The first name-length-plus-one characters of the current text must already be present. E.g.
	 * name "Ann" gives length 4, so characters 0 to 3 become a mention span and a space is
	 * inserted after them.
	 */
	public void addReplyUserMention(User user) {
		MetadataTag userMetadata = new MetadataTag();
		userMetadata.setType("Mention");
		userMetadata.setValue(user.getUserId());
		userMetadata.setLength(user.getName().length() + 1);
		this.addMetaDataString(userMetadata, 0);
	}
	
	/**
	 * Span tags come first, each with its start index refreshed to where the span sits now, so
	 * earlier edits are reflected.
	 */
	public List<MetadataTag> getMetadataTags() {
		List<MetadataTag> metadataTags = new ArrayList<MetadataTag>();
		Editable text = getEditableText();
		MetadataTagSpan[] metadataSpans = text.getSpans(0, text.length(), MetadataTagSpan.class);
		for(MetadataTagSpan span : metadataSpans) {
			MetadataTag metadataTag = span.getMetadataTag();
			// The start index is written into the tag object held by the span, so the returned
			// list holds the spans' own instances.
			metadataTag.setStartIndex(text.getSpanStart(span));
			metadataTags.add(metadataTag);
		}
		Pattern MY_PATTERN = Pattern.compile("#(\\w+)");	
		java.util.regex.Matcher mat = MY_PATTERN.matcher(text);
		while (mat.find()) {
			MetadataTag mT = new MetadataTag();
			// The value drops the leading '#' but the length keeps it: "#fun!" matches "#fun",
			// giving value "fun", length 4.
			mT.setValue(mat.group().substring(1));
			mT.setType("Hashtag");
			mT.setStartIndex(mat.start());
			mT.setLength(mat.end() - mat.start());
			// A match is added only if no equal tag is already listed, as judged by MetadataTag's
			// equality.
			if (!metadataTags.contains(mT)) {
				metadataTags.add(mT);
			}
		}
		
		return metadataTags;
	}
	
	/**
	 * Foreground color span that also carries the tag it marks, so the tag can be read back from
	 * the Editable.
	 */
	private class MetadataTagSpan extends ForegroundColorSpan {
		
		private MetadataTag metadataTag;
		
		public MetadataTagSpan(int color, MetadataTag metadataTag) {
			super(color);
			this.metadataTag = metadataTag;
		}
		
		public MetadataTag getMetadataTag() {
			return metadataTag;
		}
		
		public void setMetadataTag(MetadataTag metadataTag) {
			this.metadataTag = metadataTag;
		}
	}
	
	/**
	 * Before each change it records the tag spans that overlap the replaced range; after the
	 * change it removes them, and for a pure deletion it also deletes what remains of each span's
	 * text, so backspacing into a tag removes it whole.
	 */
	private class MetadataTagHandler implements TextWatcher {
		private final List<MetadataTagSpan> mMetadataTagSpansToRemove = new ArrayList<MetadataTagSpan>();
		private boolean deleteText = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// A pure deletion removes characters and inserts none.
			deleteText = count > 0 && after == 0;
			if (!mJustSelectedAutoComplete) {
				int end = start + count;
				Editable message = getEditableText();
				MetadataTagSpan[] list = message.getSpans(start, end, MetadataTagSpan.class);
				for(MetadataTagSpan span : list) {
					int spanStart = message.getSpanStart(span);
					int spanEnd = message.getSpanEnd(span);
					
					// getSpans also returns spans that only touch the range at an edge. This
					// strict test drops those: for span [5,9) and a deletion of [9,10), 9 > 9
					// fails and the span is kept.
					if (spanStart < end && spanEnd > start) {
						mMetadataTagSpansToRemove.add(span);
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!mJustSelectedAutoComplete) {
				Editable message = getEditableText();
				// The list is copied and cleared first because the delete below fires this watcher
				// again, and that nested pass must not process the same spans.
				List<MetadataTagSpan> spansToRemove = new ArrayList<MetadataTagSpan>(mMetadataTagSpansToRemove);
				mMetadataTagSpansToRemove.clear();
				for (MetadataTagSpan span : spansToRemove) {
					int start = message.getSpanStart(span);
					int end = message.getSpanEnd(span);
					message.removeSpan(span);
					if (deleteText) {
						// A span whose text was fully removed has zero length, so there is nothing
						// left to delete.
						if (start != end) {
							message.delete(start, end);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Injection comes first so the cache manager is set. The adapters exist before any search or
	 * click can reach them, and a threshold of 1 shows suggestions after one character.
	 */
	private void setup(Context context) {
		mContext = context;
		WelreTorApplication.getInstance().inject(this);
		
		mHasMoreUsers = StateManager.getHasMoreUsers(context);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
		setTokenizer(new MetadataTagsTokenizer(mMetadataTagsCallback, UIUtils.getPrimaryColor(mContext)));
		
		setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses whichever adapter the last search set; the clicked row becomes a tag ending
				// at the cursor.
				addMetaDataString(((MetadataTagAdapter)getAdapter()).getMetadataTag(position));
			}});
		
		mAtMentionAdapter = new AtMentionUserCursorAdapter(mContext, null, 0);
		mHashTagAdapter = new HashTagCursorAdapter(mContext, null, 0);
		addTextChangedListener(new MetadataTagHandler());
		setAdapter(mHashTagAdapter);
		setThreshold(1);
	} 
	
	private void addMetaDataString(MetadataTag metadataTag) {
		// The tag is placed to end at the cursor: with the cursor at 12 and length 8, it covers
		// characters 4 to 11.
		addMetaDataString(metadataTag, getSelectionEnd() - metadataTag.getLength());
	}
	
	private void addMetaDataString(MetadataTag metadataTag, int startIndex) {
		mJustSelectedAutoComplete = true;
		metadataTag.setStartIndex(startIndex);
		// The range must lie inside the current text; the characters already there become the
		// span's visible text.
		String metaDataTagText = getText().subSequence(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength()).toString();
		
		SpannableString spannableString = new SpannableString(metaDataTagText);
		spannableString.setSpan(new MetadataTagSpan(UIUtils.getPrimaryColor(mContext), metadataTag), 0, metaDataTagText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The range is replaced by the colored span plus one space, then the cursor goes after the
		// space; start 4 and length 8 put it at 13.
		setText(getText().replace(metadataTag.getStartIndex(), metadataTag.getStartIndex() + metadataTag.getLength(), TextUtils.concat(spannableString, " ")));
		setSelection(metadataTag.getStartIndex() + metadataTag.getLength() + 1);
		mJustSelectedAutoComplete = false;
	}
	
	/**
	 * Common type for both adapters, so the click listener can turn a row into a tag without
	 * knowing which adapter is showing.
	 */
	private abstract class MetadataTagAdapter extends CursorAdapter {

		public MetadataTagAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}
		
		public abstract MetadataTag getMetadataTag(int position);
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Routes filtering to the filter query provider. Both subclasses below override this
			// with their own content resolver query.
			return getFilterQueryProvider().runQuery(constraint);
		}
	}
	
	protected class AtMentionUserCursorAdapter extends MetadataTagAdapter {

		private LayoutInflater mLayoutInflater;
		
		public AtMentionUserCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public MetadataTag getMetadataTag(int position) {
			Cursor cursor = (Cursor) getItem(position);
			MetadataTag metadataTag = new MetadataTag();
			metadataTag.setValue(cursor.getString(1));
			metadataTag.setType("Mention");
			// The value comes from column 1 and the length from the column 4 display text plus
			// one, e.g. "Ann Lee" gives 8.
			metadataTag.setLength(cursor.getString(4).length() + 1);
			return metadataTag;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return mLayoutInflater.inflate(R.layout.user_autocomplete, viewGroup, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Column 4 is both the row text and the name given to the avatar, with column 5 also
			// passed to it.
			String firstAndLast = cursor.getString(4);
			((TextView)view.findViewById(R.id.user_autocomplete_text)).setText(firstAndLast);
			
			User cPVUser = User.createUserForCircularPersonView(null, null, null, cursor.getString(5), firstAndLast);
			CircularPersonView imgView = ((CircularPersonView)view.findViewById(R.id.user_autocomplete_person_view));
			imgView.setUserData(cPVUser, 1, null);
			// Avatar clicks are off, so a tap on the row selects it.
			imgView.shouldHandleClicks(false);
		}
		
		@Override
	    public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(4);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor c = null;
			// A null constraint gives a null cursor and no suggestions.
			if (constraint != null) {
				List<String> userIds = new ArrayList<String>();
				// The search URI gets the signed-in user's id plus the value of every tag now in
				// the text, hashtag values included.
				userIds.add(StateManager.getUserId(mContext));
				for (MetadataTag mT : getMetadataTags()) {
					userIds.add(mT.getValue());
				}
				// The LIMIT 10 rides in the sort clause, capping the dropdown at ten rows ordered
				// by first and then last name with locale collation.
				c = mContext.getContentResolver().query(UserTable.buildMentionSearchUri(constraint.toString(), userIds), UtilCursor.IMentionQuery.PROJECTION, null, null, "first_name,last_name COLLATE LOCALIZED LIMIT 10");
			}
			
			return c;
		}
	}
	
	protected class HashTagCursorAdapter extends MetadataTagAdapter {

		private LayoutInflater mLayoutInflater;
		
		public HashTagCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public MetadataTag getMetadataTag(int position) {
			Cursor cursor = (Cursor) getItem(position);
			String hashTag = cursor.getString(1);
			MetadataTag metadataTag = new MetadataTag();
			metadataTag.setType("Hashtag");
			metadataTag.setValue(hashTag);
			// Column 1 holds the hashtag text; the length adds one, so "fun" gives 4.
			metadataTag.setLength(hashTag.length() + 1);
			return metadataTag;
		}
		
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return mLayoutInflater.inflate(android.R.layout.simple_dropdown_item_1line, viewGroup, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView)view.findViewById(android.R.id.text1)).setText(cursor.getString(1));
		}

		@Override
	    public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(1);
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor c = null;
			if (constraint != null) {
				
				// No sort or limit is passed, so order and row count are as the provider returns
				// them.
				c = mContext.getContentResolver().query(HashtagTable.buildHashtagSearchUri(constraint.toString()), UtilCursor.IHashtagQuery.PROJECTION, null, null, null);
			}
			
			return c;
		}
	}
}
