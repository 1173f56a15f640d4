package me.welretor.views;

/**
 * Settings a list fragment reads from, or hands to, its adapter without knowing its class.
 */
public interface AdapterConfig {

    /**
     * @return the list position to scroll to so that the list shows "now" (0 for the top)
     */
    int getTimeScrollIndex();

    /**
     * Tells the adapter that its rows are people, which changes how rows are grouped into sections.
     */
    void setIsUser(boolean isUser);
}
