/*
 * Callback run when its tab becomes selected, whether by click or state restore.
 */
package me.welretor.bottombar;

public interface TabConfigSelectedListener {
    void OnTabSelected();
}
