/*
 * A Preference that adds an icon widget at the end of its row; the icon is set from code through
 * setPrefIcon and applied each time the row is bound.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import me.welretor.R;

/**
 * A settings row with an icon at its end (the "Support" row of the settings screen).
 */
public class IconPreference extends Preference {

    private Drawable mPrefIcon;

    public IconPreference(Context context) {
        this(context, null);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.icon_preference_widget);
    }

    public void setPrefIcon(Drawable icon) {
        mPrefIcon = icon;
        // notifyChanged makes the settings list bind the row again, so onBindView shows the new
        // icon.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon_preference_image);
        if (iconView != null) {
            iconView.setImageDrawable(mPrefIcon);
            // With no icon the image is gone instead of leaving an empty slot.
            iconView.setVisibility(mPrefIcon == null ? View.GONE : View.VISIBLE);
        }
    }
}
