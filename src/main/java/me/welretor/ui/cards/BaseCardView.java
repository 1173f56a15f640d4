package me.welretor.ui.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * Base of every card of the app: a CardView with the app's card chrome (the support library's default
 * corner radius and elevation, kept with compat padding so the shadow has room on every API level).
 * Used as is in layouts (a plain card around its children) and sub-classed by the cards, which inflate
 * their own content into it.
 */
public class BaseCardView extends CardView {

    public BaseCardView(Context context) {
        super(context);
        initCard();
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard();
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCard();
    }

    private void initCard() {
        // Every constructor calls this. Compat padding insets the content by the shadow size on
        // every API level.
        setUseCompatPadding(true);
    }
}
