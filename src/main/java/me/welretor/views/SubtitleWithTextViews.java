/*
 * A vertical section made of a title and separator line in the app's primary color, above a
 * container of clickable text rows built from SubtitleTextConfig entries. configureTextViews
 * appends rows and removeTextViews clears them, so clear first to replace a list.
 */
package me.welretor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class SubtitleWithTextViews extends LinearLayout {
	
	private LinearLayout mTextViewContainer;
	private TextView mTitleView;
	
	/**
	 * Field initializers run after super(context), so getContext() is set here; the cast requires
	 * the context to be an Activity.
	 */
	private LayoutInflater mLayoutInflater = ((Activity)this.getContext()).getLayoutInflater();
	
	public SubtitleWithTextViews(Context context) {
		super(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		mLayoutInflater.inflate(R.layout.sub_title, this, true);
		
		mTextViewContainer = (LinearLayout)findViewById(R.id.textViewContainer_subtitle_linearlayout);
		mTitleView = (TextView)findViewById(R.id.list_section_separator_text);
		
		int linkColor = UIUtils.getPrimaryColor(context);		
		mTitleView.setTextColor(linkColor);
		findViewById(R.id.subtitle_seperator).setBackgroundDrawable(new ColorDrawable(linkColor));
	}

	public void setTitle(String title){
		// A null title keeps the current text.
		if (title!=null){
			mTitleView.setText(title);
		}
	}
	

	/**
	 * Each entry becomes one row with its icon on the left, its title and its click listener. Rows
	 * follow the map's iteration order and are added after any existing rows.
	 */
	public void configureTextViews(Map<SubtitleTextConfig, OnClickListener> textViewsMap){
		
		Iterator<Entry<SubtitleTextConfig, OnClickListener>> iter = textViewsMap.entrySet().iterator();
		
		while (iter.hasNext()){
			Entry<SubtitleTextConfig, OnClickListener> pairs = iter.next();
			View v = mLayoutInflater.inflate(R.layout.textview_bottom_border, mTextViewContainer, false);
			
			SubtitleTextConfig sbConfig = pairs.getKey();
			TextView tv = (TextView)v.findViewById(R.id.textView);
			tv.setBackgroundResource(R.drawable.v3_transparent_button_background_selector);
			tv.setCompoundDrawablesWithIntrinsicBounds(sbConfig.getIcon(), null , null , null);
			tv.setText(sbConfig.getTitle());
			tv.setOnClickListener(pairs.getValue());
			
			mTextViewContainer.addView(v);
		}
		
		
		
		
	}
	
	public void removeTextViews(){
		
		mTextViewContainer.removeAllViews();
		
	}
	
}
