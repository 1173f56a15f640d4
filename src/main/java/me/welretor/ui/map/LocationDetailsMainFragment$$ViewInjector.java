/*
 * Binds the three views of LocationDetailsMainFragment from a view source by id and casts them to
 * their field types; reset sets the same fields back to null.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class LocationDetailsMainFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.map.LocationDetailsMainFragment target, Object source) {
        View view;
        // findRequiredView uses the quoted field description in its error when the id is absent,
        // so each listed view must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.agenda_button, "field 'mAgendaButton'");
        target.mAgendaButton = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.agenda_secondary_button, "field 'mExhibitorButton'");
        target.mExhibitorButton = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.button_container, "field 'mButtonContainer'");
        target.mButtonContainer = (android.widget.LinearLayout) view;
    }

    public static void reset(me.welretor.ui.map.LocationDetailsMainFragment target) {
        target.mAgendaButton = null;
        target.mExhibitorButton = null;
        target.mButtonContainer = null;
    }
}
