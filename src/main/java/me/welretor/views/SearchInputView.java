/*
 * An EditText with a search icon drawn on its right edge. A search starts from a keyboard editor
 * action or a tap on that icon. Either way the soft keyboard is hidden and the current text is
 * passed to the SearchListener. The icon is installed in initialize, and every constructor calls
 * it.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import me.welretor.R;

public class SearchInputView extends EditText {

    public interface SearchListener {
        public void search(String query);
    }
    
    /**
     * The right compound drawable, kept so onTouchEvent can hit-test the icon's width.
     */
    private Drawable dRight;
	private SearchListener searchListener;
	
	public SearchInputView(Context context) {
		super(context);
		initialize();
	}
	
	public SearchInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public SearchInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	public void setSearchListener(SearchListener searchListener) {
		this.searchListener = searchListener;
	}
	
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Only a non-null right drawable replaces the stored one, so clearing the right drawable
		// keeps the last icon for hit-testing.
		if (right != null) {
			dRight = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		System.out.println("SearchInputView.onEditorAction() " + actionCode);
		// Only the action codes 3 and 0 hide the keyboard and start a search; any other code is
		// handled by the base EditText alone.
		if (actionCode == 3 || actionCode == 0) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	  	    imm.hideSoftInputFromWindow(getWindowToken(), 0);
			if(searchListener != null) {
				searchListener.search(getText().toString());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only a finger lift with an icon present is checked. The hit area is the strip the icon's
		// width from the right edge, inside the right, top and bottom padding.
		if(event.getAction() == MotionEvent.ACTION_UP && dRight != null) {
			Rect rBounds = dRight.getBounds();
			final int x = (int)event.getX();
			final int y = (int)event.getY();
			// Touch coordinates are local to the view, so compare against its width
			if (x >= (this.getWidth() - rBounds.width()) &&
					x <= (this.getWidth() - this.getPaddingRight()) &&
					y >= this.getPaddingTop() && (y <= this.getHeight() - this.getPaddingBottom())) {
				// Turning the event into a cancel before it reaches the superclass makes the
				// EditText treat the icon tap as an aborted gesture, not a tap on the text.
				event.setAction(MotionEvent.ACTION_CANCEL);
				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		  	    imm.hideSoftInputFromWindow(getWindowToken(), 0);
				if(searchListener != null) {
					searchListener.search(getText().toString());
				}
			}
		}
		// Every event still reaches EditText, so normal editing and focus handling keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * Setting the drawables by resource goes through the overridden setCompoundDrawables, so
	 * dRight is captured. The editor action is set to search.
	 */
	private void initialize() {
		
		// Right Drawable
		this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
		
		// padding
		this.setCompoundDrawablePadding(2);
		
		// input
		this.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	}

}
