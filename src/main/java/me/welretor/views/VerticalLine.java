package me.welretor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;

/**
 * View with a single vertical line drawn down the center, or at a set x position
 */
public class VerticalLine extends View {
    private Paint paint = new Paint();
    /**
     * The Paint is configured lazily on the first draw. Changing the color clears this flag so the
     * next onDraw applies the new color.
     */
    private boolean paintSetup = false;
    private int color;
    private int xPos = 0;

    public VerticalLine(Context context) {
        super(context);
    }

    public VerticalLine(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public VerticalLine(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public VerticalLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Sets the color of the line. A color of 0 will use the background color
     */
    public void setColorRes(@ColorRes int colorRes){
        this.color = getResources().getColor(colorRes);
        paintSetup = false;
    }

    /**
     * Sets the color of the line. A color of 0 will use the background color
     */
    public void setColor(int colorRes){
        this.color = colorRes;
        paintSetup = false;
    }

    public void setXPos(int xPos){
        this.xPos = xPos;
    }

    @Override
    protected void onDraw(Canvas canvas){
        if(!paintSetup){
            // A color of 0 copies the background color only when the background is a
            // ColorDrawable. Any other background leaves the paint's current color.
            if(color==0){
                //check if there is a color set already
                Drawable d = getBackground();
                if(d!=null&&d instanceof ColorDrawable){
                    paint.setColor(((ColorDrawable)d).getColor());
                }
            } else {
                paint.setColor(color);
            }

            // The width is in raw pixels, not dp, so the line looks thinner on denser screens.
            paint.setStrokeWidth(3);

            paintSetup = true;
        }

        // An xPos of 0 means centered. For example, a width of 200 draws the line at x=100.
        int seperateLinePos = xPos!=0?xPos:getWidth()/2;
        canvas.drawLine(seperateLinePos, 0, seperateLinePos, getHeight(), paint);
    }
}
