/*
 * Header card for a selected map location showing its name and booth, a more-info button and a
 * directions button. setData fills the text, sizes the buttons and wires the more-info click; the
 * directions listener and label come from the owner through the package-level setters.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class LocationFocusView extends RelativeLayout {

    @InjectView(R.id.maps_booth_header_name)
    TextView mName;

    @InjectView(R.id.maps_booth_header_location)
    TextView mLocation;

    @InjectView(R.id.maps_more_info)
    Button mMoreInfoButton;

    @InjectView(R.id.maps_direction)
    Button mDirectionButton;

    /**
     * Stored here and only applied inside setData, so setOnDirectionClickListener must be called
     * before setData to take effect.
     */
    private OnClickListener mOnDirectionClickListener;

    public LocationFocusView(Context context) {
        this(context, null);
    }

    public LocationFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before injection, because the ids are looked up
        // among this view's children.
        inflate(context, R.layout.maps_booth_header, this);
        ButterKnife.inject(this);

        //This applies the primary color to the button
        ColorStateList colors = new ColorStateList(new int[][]{new int[0]}, new int[]{UIUtils.getPrimaryColor(getContext())});
        ViewCompat.setBackgroundTintList(mMoreInfoButton, colors);

        this.setClickable(false);
    }

    public void setData(final LocationViewModel locationViewModel) {
        mName.setText(locationViewModel.getLocationText(getContext()));
        mLocation.setText(locationViewModel.boothName);
        // With nothing at the location the more-info button is hidden and the directions button
        // wraps its content; otherwise the directions button takes full width with weight 0.5.
        if (!locationViewModel.isAtleastOneItemAtLocation()) {
            mMoreInfoButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDirectionButton.setLayoutParams(layoutParams);
        } else {
            mMoreInfoButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
            mDirectionButton.setLayoutParams(layoutParams);
        }

        mMoreInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single item opens its details directly; several open LocationDetailsActivity
                // with the whole view model.
                if (locationViewModel.isSingleItemAtLocation()) {
                    Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(locationViewModel.locationItems.get(0).itemId, getContext());
                    getContext().startActivity(intent);
                } else {
                    Intent intent = LocationDetailsActivity.createIntent(getContext(), locationViewModel);
                    getContext().startActivity(intent);
                }
            }
        });

        mDirectionButton.setOnClickListener(mOnDirectionClickListener);
    }

    void setDirectionButtonText(String text) {
        mDirectionButton.setText(text);
    }


    void setOnDirectionClickListener(OnClickListener onClickListener) {
        mOnDirectionClickListener = onClickListener;
    }

}
