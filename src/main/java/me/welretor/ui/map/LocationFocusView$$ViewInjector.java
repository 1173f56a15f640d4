/*
 * Binds the four views of LocationFocusView by id and casts them to TextView or Button; reset
 * clears the same fields back to null.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class LocationFocusView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.welretor.ui.map.LocationFocusView target, Object source) {
        View view;
        // A missing id makes findRequiredView fail with the quoted field description, so the
        // inflated header layout must contain all four ids.
        view = finder.findRequiredView(source, R.id.maps_booth_header_name, "field 'mName'");
        target.mName = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.maps_booth_header_location, "field 'mLocation'");
        target.mLocation = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.maps_more_info, "field 'mMoreInfoButton'");
        target.mMoreInfoButton = (android.widget.Button) view;
        view = finder.findRequiredView(source, R.id.maps_direction, "field 'mDirectionButton'");
        target.mDirectionButton = (android.widget.Button) view;
    }

    public static void reset(me.welretor.ui.map.LocationFocusView target) {
        target.mName = null;
        target.mLocation = null;
        target.mMoreInfoButton = null;
        target.mDirectionButton = null;
    }
}
