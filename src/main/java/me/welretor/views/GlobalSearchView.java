/*
 * A collapsible search bar that inflates a layout holding a search icon, a text input and a cancel
 * button, and switches between a collapsed state, where the input is hidden and only the icon
 * shows, and an expanded state, where the input fills the row. Tapping the icon toggles between
 * the two states. Each text change sets the cancel button's visibility and passes the query to the
 * SearchListener. onMeasure gives the input whatever width the icon and cancel button leave. The
 * soft keyboard is shown through a posted runnable and hidden directly.
 */
package me.welretor.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class GlobalSearchView extends LinearLayoutCompat {

    /**
     * Subtracted from widths that onMeasure reads from measure specs, so it is taken as raw pixels
     * with no density scaling.
     */
    public static final int SEARCH_PADDING = 35;
    private EditText searchInputView;
    private ImageView cancelButton;
    private View searchLayout;
    private View searchIcon;
    private OnClickListener searchIconClickListener;
    private OnClickListener searchTextViewClickListener;

    /**
     * Posted rather than run at once, so the keyboard is requested on a later turn of the UI
     * thread's queue; keeping one instance lets setKeyboardVisibility(false) cancel a show that is
     * still pending.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            UIUtils.showKeyboard(GlobalSearchView.this.getContext(), searchInputView);
        }
    };

    private SearchListener searchListener;

    public GlobalSearchView(Context context) {
        this(context, null);
    }

    public GlobalSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_layout, this, true);

        cancelButton = (ImageView) findViewById(R.id.search_cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher first, so the listener receives
                // search("") before cancel() below.
                searchInputView.setText("");
                searchInputView.clearFocus();
                cancelButton.setVisibility(GONE);
                if (searchListener != null) {
                    searchListener.cancel();
                }
            }
        });
        searchLayout = findViewById(R.id.search_layout);
        searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed means the input is GONE, so a tap while collapsed expands and shows
                // the keyboard, and a tap while expanded collapses and hides it. Any external icon
                // listener runs afterwards and sees the new state.
                boolean hidden = isIconified();
                GlobalSearchView.this.setInputVisible(hidden, true);
                if (searchIconClickListener != null) {
                    searchIconClickListener.onClick(v);
                }
            }
        });

        searchInputView = (EditText) findViewById(R.id.search_textInput);
        searchInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The cancel button is visible only while the input holds at least one character.
                if (s.length() > 0) {
                    cancelButton.setVisibility(VISIBLE);
                } else {
                    cancelButton.setVisibility(GONE);
                }
                if (searchListener != null) {
                    // Fires on every change, including programmatic ones from setQuery, setText
                    // and clearSearch.
                    searchListener.search(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInputView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An external listener replaces the default focus-and-keyboard behaviour; it does
                // not run alongside it.
                if (searchTextViewClickListener != null) {
                    searchTextViewClickListener.onClick(v);
                } else {
                    GlobalSearchView.this.setKeyboardVisibility(true);
                    searchInputView.requestFocus();
                }
            }
        });
    }


    public void setInputVisible(boolean visible) {
        setInputVisible(visible, false);
    }

    /**
     * Expanded: the inner search layout is stretched to full width, so the input can grow.
     * Collapsed: the cancel button and input are hidden, and the layout wraps its content at the
     * end of the row, which leaves just the icon there. showKeyboard only matters when expanding;
     * collapsing always hides the keyboard.
     */
    public void setInputVisible(boolean visible, boolean showKeyboard) {
        if (visible) {
            searchInputView.setVisibility(VISIBLE);
            LayoutParams searchParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            searchParams.gravity = Gravity.CENTER_VERTICAL;
            searchLayout.setLayoutParams(searchParams);
            if (showKeyboard) {
                searchInputView.requestFocus();
                setKeyboardVisibility(true);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
            searchInputView.setVisibility(View.GONE);
            LayoutParams searchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            searchParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            searchLayout.setLayoutParams(searchParams);
            setKeyboardVisibility(false);
        }
    }

    public void setSearchIconClickListener(OnClickListener searchIconClickListener) {
        this.searchIconClickListener = searchIconClickListener;
    }

    public void setSearchTextViewClickListener(OnClickListener searchTextViewClickListener) {
        this.searchTextViewClickListener = searchTextViewClickListener;
    }


    /**
     * Whether the bar is collapsed comes only from the input's visibility, and onMeasure relies on
     * this too.
     */
    public boolean isIconified() {
        return searchInputView.getVisibility() == View.GONE;
    }

    public void setQueryHint(@Nullable CharSequence hint) {
        this.searchInputView.setHint(hint);
    }

    public void setOnQueryTextFocusChangeListener(OnFocusChangeListener mOnQueryTextFocusChangeListener) {
        searchInputView.setOnFocusChangeListener(mOnQueryTextFocusChangeListener);
    }

    public void setQuery(CharSequence query) {
        searchInputView.setText(query);
    }

    public String getText() {
        return searchInputView.getText().toString();
    }

    public void setText(String text) {
        this.searchInputView.setText(text);
    }

    public EditText getSearchInputView() {
        return searchInputView;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setSearchFocus() {
        searchInputView.requestFocus();
    }

    /**
     * search receives the full text after every edit; cancel is sent only from the cancel button,
     * after the text has been cleared.
     */
    public interface SearchListener {
        void search(String query);

        void cancel();
    }

    public void setCancelButtonVisible(boolean visible) {
        cancelButton.setVisibility(visible ? VISIBLE : GONE);

    }

    public void clearSearch() {
        searchInputView.setText("");

    }

    /**
     * Collapsed, the normal linear measure is used. Expanded, the icon and cancel button are
     * measured first, and the input gets an exact width of whatever remains. For example, width
     * 1080, icon 96, cancel 96, input margins 16 gives 1080 - 96 - 96 - 35 - 16 = 837. The row is
     * then measured at exactly 96 + 96 + 837 = 1029.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        if (isIconified()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int combinedWidth = 0;

            measureChildWithMargins(searchIcon, widthMeasureSpec, 0, heightMeasureSpec, 0);
            combinedWidth += searchIcon.getMeasuredWidth();

            measureChildWithMargins(cancelButton, widthMeasureSpec, 0, heightMeasureSpec, 0);
            combinedWidth += cancelButton.getMeasuredWidth();

            MarginLayoutParams layoutParams = (MarginLayoutParams) searchInputView.getLayoutParams();
            int inputMargins = layoutParams.leftMargin + layoutParams.rightMargin;
            // Clamped at 0, so a narrow parent yields an empty input instead of a negative size.
            int textMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(width - combinedWidth - SEARCH_PADDING - inputMargins, 0), MeasureSpec.EXACTLY);
            searchInputView.measure(textMeasureSpec, heightMeasureSpec);
            int searchTextWidth = searchInputView.getMeasuredWidth();
            combinedWidth += searchTextWidth;

            super.onMeasure(MeasureSpec.makeMeasureSpec(combinedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            // The superclass pass may remeasure the input wider than computed; if so, it is
            // measured again with the exact spec so that it keeps the reserved width.
            if (searchTextWidth < searchInputView.getMeasuredWidth()) {
                searchInputView.measure(textMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Showing is deferred through the posted runnable. Hiding first removes any pending show, so a
     * queued show cannot reopen the keyboard after the hide.
     */
    protected void setKeyboardVisibility(boolean visible) {
        if (visible) {
            this.post(mShowImeRunnable);
        } else {
            removeCallbacks(mShowImeRunnable);
            UIUtils.hideKeyboard(this.searchInputView);
        }
    }


}
