/*
 * Declares one no-argument callback, onPauseFragment, for implementers handling a fragment pause.
 */
package me.welretor.ui.agenda.details;

public interface FragmentLifecycleListener {
    void onPauseFragment();
}
