package me.welretor.ui;

/**
 * Implemented by an activity that wants to know when a fragment changes the navigation mode of its action
 * bar (see {@link BaseFragment#informActionBarModeChange(int)}).
 */
public interface ActionBarModeChangeListner {

    /**
     * @param newActionBarMode the navigation mode just set on the action bar
     */
    void onActionBarModeChange(int newActionBarMode);
}
