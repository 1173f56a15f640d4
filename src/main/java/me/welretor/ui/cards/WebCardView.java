/*
 * Card view that shows a title, a separator line and a WebView for HTML or a URL. Both
 * constructors inflate the web_card layout and look up its children in setup, so every setter
 * works right after construction.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.ItemDetailsWebViewClient;

public class WebCardView extends BaseCardView {

	private Context mContext; 
	private TextView mTitle;
	private WebView mWebView;
	private View mLine;
	
	public WebCardView(Context context) {
		super(context);
		mContext = context;
		setup();
	}
	
	public WebCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setup();
	}

	public void setTitle(String title){
		mTitle.setText(title);
	}

    /**
     * One visibility value drives both the title and its separator line.
     */
    public void setTitleVisibility(int titleVisibility)
    {
        mTitle.setVisibility(titleVisibility);
        mLine.setVisibility(titleVisibility);
    }
	
	public void setWebViewData(String data){
		// The string is loaded as UTF-8 text/html with no base URL and no history URL.
		mWebView.loadDataWithBaseURL(null,data,"text/html", "UTF-8", null);
	}
	
	public void setWebViewUrl(String url){
		mWebView.loadUrl(url);
	}
	
	private void setup(){
		View layout = inflate(mContext, R.layout.web_card, null);
		addView(layout);
		mWebView = (WebView)findViewById(R.id.web_card_web_view);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mTitle = (TextView)findViewById(R.id.web_card_title);
		mWebView.setWebViewClient(new ItemDetailsWebViewClient(mContext));
		mLine = findViewById(R.id.web_card_horizontal_line);
	}
	
}
