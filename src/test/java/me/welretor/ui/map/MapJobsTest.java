package me.welretor.ui.map;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.MapLevel;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.MapsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers: the venue map (route dd://map) shows the event's map levels, the booths of
 * the level shown and that level's floor-plan tiles from /files/tiles, and picking another level shows that
 * level's tiles; a booth (MapsActivity by booth id, B12) or an item (route dd://map/301, Compiler Corp) is located
 * on the map: its level is shown, the booth is outlined, the camera closes in on it and its panel names it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Precondition: screen is a FragmentActivity whose map fragment is a SupportMapFragment added
     * under the tag "MapFragment"; any other screen fails here with a cast or null error.
     */
    private static GoogleMap map(Activity screen) {
        FragmentActivity activity = (FragmentActivity) screen;
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MapFragment")).getMap();
    }

    /** The floor-plan tile the overlay gives the map for the top-left corner at the closest zoom: a PNG. */
    private static byte[] cornerTile(TileOverlay overlay) {
        // Tile x 0, y 0 at zoom 19 is the corner tile the overlay serves at the closest zoom;
        // NO_TILE would mean the level has no plan there.
        Tile tile = overlay.fetchTile(0, 0, 19);
        assertNotSame(TileProvider.NO_TILE, tile);
        assertEquals("\u0089PNG", new String(tile.data, 0, 4, java.nio.charset.StandardCharsets.ISO_8859_1));
        return tile.data;
    }

    @Test
    public void theVenueMapShowsItsLevelsBoothsAndFloorPlanTiles() {
        MainTabActivity main = SignIn.signIn(mHost);
        Activity screen = mHost.start(RouteHelper.getIntentFromRoute("dd://map", main, null));
        assertEquals(MapsActivity.class, screen.getClass());
        Spinner levels = (Spinner) screen.findViewById(R.id.spinner);
        assertEquals(2, levels.getCount());
        assertEquals("Ground floor", ((MapLevel) levels.getSelectedItem()).getName());
        GoogleMap map = map(screen);
        assertEquals(2, map.getMarkers().size()); // B12 and B14
        assertEquals(1, map.getTileOverlays().size());
        byte[] groundFloor = cornerTile(map.getTileOverlays().get(0));

        // A level change adds a second overlay and hides the first rather than replacing it, so
        // index 0 stays the ground floor and index 1 the first floor.
        levels.setSelection(1);
        // Lets the selection listener redraw markers and overlays before the map is read.
        mHost.settle();
        assertEquals("First floor", ((MapLevel) levels.getSelectedItem()).getName());
        assertEquals(0, map.getMarkers().size()); // no booths upstairs
        assertFalse(map.getTileOverlays().get(0).isVisible());
        assertTrue(map.getTileOverlays().get(1).isVisible());
        // Different bytes show the new overlay serves the first floor's plan, not the ground
        // floor's again.
        assertFalse(Arrays.equals(groundFloor, cornerTile(map.getTileOverlays().get(1))));
    }

    @Test
    public void aBoothAndAnItemAreLocatedOnTheMap() {
        MainTabActivity main = SignIn.signIn(mHost);
        mHost.start(RouteHelper.getIntentFromRoute("dd://map", main, null)).finish(); // the booths are cached
        // Lets the finished map screen go before the next one starts.
        mHost.settle();
        assertLocatesB12(mHost.start(MapsActivity.createIntentByboothId(main, "B12")));
        mHost.top().finish();
        mHost.settle();
        // The item route for 301 must land on the same booth as the booth id did.
        assertLocatesB12(mHost.start(RouteHelper.getIntentFromRoute("dd://map/301", main, null)));
    }

    private static void assertLocatesB12(Activity screen) {
        assertEquals("Ground floor", ((MapLevel) ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItem()).getName());
        List<String> panel = new ArrayList<>();
        for (String text : ActivityHost.visibleTexts(screen)) {
            panel.add(text.trim()); // the name follows the exhibitor icon's room
        }
        assertTrue(panel.toString(), panel.containsAll(Arrays.asList("Compiler Corp", "B12")));
        GoogleMap map = map(screen);
        // Only the located booth is outlined.
        assertEquals(1, map.getPolygons().size());
        LatLng camera = map.getCameraPosition().target;
        // The edges start inverted so the first corner sets all four; corners at latitudes 10.0
        // and 10.2 give south 10.0 and north 10.2.
        double[] box = {90, -90, 180, -180}; // the booth outline's south, north, west and east edges
        for (LatLng corner : map.getPolygons().get(0).getPoints()) {
            box = new double[] {Math.min(box[0], corner.latitude), Math.max(box[1], corner.latitude),
                    Math.min(box[2], corner.longitude), Math.max(box[3], corner.longitude)};
        }
        // The camera only has to aim inside the outline, not at an exact centre.
        assertTrue(camera.latitude >= box[0] && camera.latitude <= box[1] && camera.longitude >= box[2] && camera.longitude <= box[3]);
        assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0.01);
    }
}
