package me.welretor.ui;

import me.welretor.ui.map.MapsFragment;

/**
 * The venue map shown by {@code ui.phone.VenueMapFragmentActivity}: the event's map ({@link MapsFragment}) with no
 * item or booth to focus unless the activity's extras ("ARGS", {@link MapsFragment#BOOTH_ID_TO_FOCUS}) name one.
 */
public class VenueMapFragment extends MapsFragment {
}
