/*
 * Holds the title and left icon for one clickable row in SubtitleWithTextViews. The constructors
 * that take a Context turn string and drawable resource ids into values at creation.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SubtitleTextConfig {
	private String title;
	private Drawable icon;	
	
	public SubtitleTextConfig(){
	}
	public SubtitleTextConfig(String title, Drawable icon){
		this.title = title;
		this.icon = icon;		
		
	}
	
	/**
	 * The drawable is loaded once, here; an unknown id makes getDrawable throw.
	 */
	public SubtitleTextConfig(String title, int icon, Context c){
		this.title = title;
		this.icon = c.getResources().getDrawable(icon );		
		
	}
	
	public SubtitleTextConfig(int title, int icon, Context c){		
		this.title = c.getString(title);
		this.icon = c.getResources().getDrawable(icon );		
		
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Drawable getIcon() {
		return icon;
	}
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}	
	
	
	
}
