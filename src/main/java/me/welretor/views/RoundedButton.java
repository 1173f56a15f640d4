/*
 * A FrameLayout that wraps an inflated Button and tints its rounded background: the active colour
 * when selected, a fixed colour when unselected. The active colour is read from the RoundedButton
 * styleable attributes before the layout is set up, and every button starts unselected.
 */
package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

public class RoundedButton  extends FrameLayout {
    
    /**
     * Opaque ARGB colour used by setUnselected; it does not depend on the styled attributes.
     */
    private static final int disabled_color = 0xFFCCCCCC;
    private Button mButton;
    private int mActiveColor;
    private Context mContext;

    public RoundedButton(Context context) {
        // Delegates to the two-argument constructor, so attributes are read and the layout is
        // built the same way.
        this(context,null);
    }

    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context,attrs);
        setup(context);

    }

    public RoundedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
        setup(context);

    }

    public void handleClick(View.OnClickListener listener){
        mButton.setOnClickListener(listener);
    }
   
    public void setText(String text){
        mButton.setText(text);
    }

    
    
    public void setSelected(){
        // Each call builds a new tinted drawable from the rounded background resource, using the
        // colour read in initAttributes.
        Drawable roundedBackground = UIUtils.colorImageDrawables(R.drawable.rounded_button_background, mContext, mActiveColor);
        mButton.setBackgroundDrawable(roundedBackground);
        
    }
    
    public void setUnselected(){
        Drawable roundedBackground = UIUtils.colorImageDrawables(R.drawable.rounded_button_background, mContext, disabled_color);
        mButton.setBackgroundDrawable(roundedBackground);
    }

    private void setup(Context context){
        mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this view as the attached root, so the button becomes a child of this
        // frame and findViewById can reach it.
        inflater.from(context).inflate(R.layout.rounded_button, RoundedButton.this);
        mButton = (Button)findViewById(R.id.rounded_button);
        setUnselected();

    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray attributeArray = getTypedArray(context, attrs, R.styleable.RoundedButton);
        if (attributeArray != null)
        {
            try {
                // Reads the first attribute of the RoundedButton styleable array;
                // initials_text_color is used when the attribute is not set.
                mActiveColor = (attributeArray.getColor(0,
                        getResources().getColor(R.color.initials_text_color)));

            } finally {
                // Recycled in finally, so the array is returned even if reading the colour throws.
                attributeArray.recycle();
            }
        }

    }

    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }
}
