package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view (layout maps_main) to tell MapsFragment when the user touches the map, which a map
 * fragment doesn't report itself. The touch is passed on to the map unchanged.
 */
public class TouchableWrapper extends FrameLayout {

    public interface MapTouchCallback {
        void onMapTouch();
    }

    /**
     * Null until set; touches then go unreported.
     */
    private MapTouchCallback mMapTouchCallback;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMapTouchCallback(MapTouchCallback mapTouchCallback) {
        mMapTouchCallback = mapTouchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger going down is reported, so one gesture calls back once, not on
        // every move.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mMapTouchCallback != null) {
            mMapTouchCallback.onMapTouch();
        }
        // Always passed on, so the map still gets every touch and the return value stays the map's
        // own.
        return super.dispatchTouchEvent(event);
    }
}
