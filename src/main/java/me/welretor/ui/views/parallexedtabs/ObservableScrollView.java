/*
 * Only the new vertical offset reaches the listener; the horizontal and previous offsets are
 * dropped, and since one listener is held, each setScrollListener call replaces the earlier one.
 */
package me.welretor.ui.views.parallexedtabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A {@link ScrollView} that tells a {@link StickyScrollListener} each time its content scrolls.
 */
public class ObservableScrollView extends ScrollView {

	private StickyScrollListener mScrollListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(StickyScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Without a listener the view still scrolls but reports nothing, so passing null to
		// setScrollListener turns reporting off.
		if (mScrollListener != null) {
			mScrollListener.onScrollChanged(t);
		}
	}
}
