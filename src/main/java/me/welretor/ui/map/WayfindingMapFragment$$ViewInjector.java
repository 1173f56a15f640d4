/*
 * Connects the fragment to its inflated layout: it finds each view by id, stores the two booth
 * labels in the fragment's fields and attaches click listeners that call the fragment's handlers.
 * inject has to run on a view that already holds the layout, and reset drops the label references
 * again.
 */
package me.welretor.ui.map;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;

public class WayfindingMapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.welretor.ui.map.WayfindingMapFragment target, Object source) {
    View view;
    // Both booth labels and the cancel button all call cancel, so tapping either label also closes
    // the screen.
    view = finder.findRequiredView(source, R.id.wayfinding_map_from_booth, "field 'mFromBoothText' and method 'cancel'");
    target.mFromBoothText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.wayfinding_map_to_booth, "field 'mToBoothText' and method 'cancel'");
    target.mToBoothText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.wayfinding_map_cancel_button, "method 'cancel'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cancel();
        }
      });
    // The clicked view is passed through so swapDestinations can animate the button itself.
    view = finder.findRequiredView(source, R.id.wayfinding_map_swap_button, "method 'swapDestinations'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.swapDestinations(
            p0
          );
        }
      });
  }

  /**
   * Only the stored label references are cleared; the listeners attached in inject stay on the
   * views.
   */
  public static void reset(me.welretor.ui.map.WayfindingMapFragment target) {
    target.mFromBoothText = null;
    target.mToBoothText = null;
  }
}
