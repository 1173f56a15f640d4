/*
 * An abstract cursor adapter that serves as the action bar navigation list. The closed spinner
 * shows the current row's title in the action bar title colour. The drop-down shows either an item
 * row with a background in the primary colour, or a section separator labelled with its group.
 * Subclasses choose which cursor column supplies the title and handle item selection. The cursor,
 * section index and inflater come from CursorSectionAdapter.
 */
package me.welretor.views;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.ui.util.UIUtils;

public abstract class MainNavigationCursorAdapter extends CursorSectionAdapter implements ActionBar.OnNavigationListener{

	private Context mContext;
	
	public MainNavigationCursorAdapter(Context context, Cursor c,
			int groupIndexColumn, boolean sectionEnabled) {
		super(context, c, groupIndexColumn, sectionEnabled);
		mContext = context;

		setIsUser(false);
		setIsFullHeaderText(true);
	
	}

	// Binds the title and applies the given text color to it
	public void bindView(View view, Context context,
			Cursor cursor, int groupTextColorId) {
		// First, bind common items
		bindView(view, context, cursor);
		TextView v = (TextView)view.findViewById(android.R.id.text1);
		if(v != null){
			// groupTextColorId must be a colour resource id, since it is resolved through
			// getResources().getColor, not used as a colour value.
			v.setTextColor(mContext.getResources().getColor(groupTextColorId));
		}
		
	}
	
	/**
	 * The list position goes through getPositionInAdaptor before the cursor is moved. convertView
	 * is reused as is, and every row is bound with the action bar title colour.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		position = getPositionInAdaptor(position);
		mCursor.moveToPosition(position);
		View v;
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor, R.color.action_bar_title_text_color);
		return v;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied.
		final View view = inflater.inflate(R.layout.custom_simple_spinner_item, null);
		
		return view;
	}
	

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String title = cursor.getString(getCursorColumnToDisplayAsTitle());
		TextView v = (TextView)view.findViewById(android.R.id.text1);
		if (v != null) {
			// The title is prefixed with a space; a null column value becomes " null" by string
			// concatenation.
			v.setText(" " + title);
		}
	}
	
	public abstract int getCursorColumnToDisplayAsTitle();
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// With sections disabled, every row is treated as an item (type 0); otherwise any nonzero
		// view type is drawn as a separator.
		int viewType = !isSectionEnabled ? 0 : getItemViewType(position);
		View view = null; 
        if (viewType == 0) {
            position = getPositionInAdaptor(position);
            mCursor.moveToPosition(position);
			// Drop-down rows never reuse convertView, so a fresh item view is inflated and bound
			// on every call.
			view = newDropDownView(mContext, mCursor, parent);
			bindView(view, mContext, mCursor);
        } else {
        	view = mLayoutInflater.inflate(R.layout.dropdown_list_section_separator, null);
        	
        	LinearLayout l = (LinearLayout) view.findViewById(R.id.list_section_seperator);
    		l.setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(
    				StateManager.getPrimaryColor(mContext),
    				R.color.action_bar_background, mContext)));
        	
    		TextView sectionText = (TextView) view.findViewById(R.id.dropdown_list_section_separator_text);
    		
    		// The section label is looked up by the raw drop-down position, not by the converted
    		// cursor position. A non-null custom format for the group replaces the label.
    		String group = sectionsIndexer.get(position);
    		String customFormat = getGroupCustomFormat(group);
    		if (customFormat!= null) {
    			group = customFormat;
    		}
    		sectionText.setText(group);
    		

        }
        
        return view;
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.main_navigation_list_item, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dropdown_linearLayout);
		// The row background is a state list built from a medium-opacity primary colour and the
		// primary colour, with the action bar background resource passed to getCustomColor.
		int color = UIUtils.getCustomColor(
				StateManager.getPrimaryColor(mContext),
				R.color.action_bar_background, mContext);
		int pressedColor = UIUtils
				.getMediumOpacityPrimaryColor(mContext);
	
		linearLayout.setBackgroundDrawable(UIUtils.getStateListDrawable(pressedColor, color));
		
		return view;
	}
	
	
	@Override
	public abstract boolean onNavigationItemSelected(int position, long id);

	

}
