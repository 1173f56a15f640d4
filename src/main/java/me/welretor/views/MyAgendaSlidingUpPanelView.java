/*
 * A sliding-up panel whose collapsed height matches the action bar height. It passes slide-up
 * events to an optional listener and drops that listener when detached from its window.
 */
package me.welretor.views;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import me.welretor.ui.util.UIUtils;

public class MyAgendaSlidingUpPanelView extends SlidingUpPanelLayout {

    private FragmentListener listener;

    public interface FragmentListener{
        void onSlidingUp();
    }

    public MyAgendaSlidingUpPanelView(Context context) {
        this(context, null);
    }

    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyAgendaSlidingUpPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int actionbarSize = UIUtils.getActionBarHeight(context);
        // A zero action bar height leaves the panel height the library would otherwise use.
        if(actionbarSize != 0){
            setPanelHeight(actionbarSize);
        }

    }


    public void setListener(FragmentListener listener) {
        this.listener=listener;
    }


    public void sendSlideUpEvent() {
        if(listener != null){
            listener.onSlidingUp();
        }
    }

    public boolean isPanelExpanded(){
        return getPanelState() == PanelState.EXPANDED;
    }

    public void collapsePanel(){
        setPanelState(PanelState.COLLAPSED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(listener != null){
           // Clearing the reference on detach means the view no longer holds its listener; any
           // sendSlideUpEvent after that does nothing.
           listener = null;
        }
    }
}
