/*
 * Walks through one exhibitor's pages under Robolectric against a StandInServer that the class
 * shares, finding views by their visible text rather than by id. find searches the view tree depth
 * first for a visible TextView whose text matches exactly. click then climbs from that view to a
 * list row or to a view that has a click listener, so the same helper works for lists, cards and
 * dialogs. Results are checked on screen and in the server's Leads and CollateralEmails records,
 * which record looks up by field value.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.ToolBar;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.exhibitor.product.ProductDetailsCard;
import me.welretor.ui.exhibitor.product.ProductDetailsViewPagerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers: Ada opens Compiler Corp from the Exhibitors tab and sees its booth, booth
 * staff, collateral and products; she opens a product and asks for information on it (a lead for the booth staff,
 * items/301/leads) and has a brochure e-mailed to her from the collateral's action sheet (collateral/email).
 * (Lead capture is in me.welretor.ui.LeadJobsTest, the package of the lead scanner it starts at.)
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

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

    /** The server's record of the collection whose field has the value. */
    private static JsonObject record(String collection, String field, String value) {
        for (JsonElement record : sServer.getRecords(collection)) {
            JsonElement found = record.getAsJsonObject().get(field);
            // Unlike the chat test's helper, this also skips fields that are not primitives, such
            // as nested objects, before getAsString is called.
            if (found != null && found.isJsonPrimitive() && value.equals(found.getAsString())) {
                return record.getAsJsonObject();
            }
        }
        throw new AssertionError("No " + field + " " + value + " in " + sServer.getRecords(collection));
    }

    @Test
    public void exploreAnExhibitorItsProductsAndCollateral() {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(3);
        mHost.settle();
        // The search starts at the decor view, so it covers the whole window.
        click(main.getWindow().getDecorView(), "Compiler Corp");
        Activity exhibitor = mHost.settle();
        assertEquals(ItemDetailsFragmentActivity.class, exhibitor.getClass());
        assertTrue(ActivityHost.visibleTexts(exhibitor).containsAll(Arrays.asList("Booth: B12", "Booth staff", "Grace Hopper",
                "Collateral", "Product brochure (PDF)", "Case study (PDF)", "Products", "GridPilot", "PlantView")));

        click(exhibitor.getWindow().getDecorView(), "GridPilot");
        Activity product = mHost.settle();
        assertEquals(ProductDetailsViewPagerFragmentActivity.class, product.getClass());
        View card = find(product.getWindow().getDecorView(), "GridPilot");
        // The climb runs from the product name up to its ProductDetailsCard, and the later lookups
        // start from that card instead of the whole window.
        while (!(card instanceof ProductDetailsCard)) {
            card = (View) card.getParent();
        }
        assertTrue(ActivityHost.visibleTexts(product).contains("Load balancing for grids."));
        // The request button is found in two steps: first its container, then the v3_button inside
        // it.
        card.findViewById(R.id.product_card_details_request_info).findViewById(R.id.v3_button).performClick();
        mHost.settle();
        assertNotNull(find(card, product.getString(R.string.information_requested)));
        // The lead is keyed by item 301; its owner is user 1002, its lead user is 1001, and its
        // notes are the product name.
        JsonObject request = record("Leads", "ItemId", "301");
        assertEquals("1002", request.get("OwnerId").getAsString()); // a lead for the booth staff
        assertEquals("1001", request.getAsJsonObject("LeadUser").get("Id").getAsString());
        assertEquals("GridPilot", request.get("Notes").getAsString());

        // Back returns to the exhibitor screen, and its earlier reference is reused for the next
        // click.
        mHost.back();
        click(exhibitor.getWindow().getDecorView(), "Product brochure (PDF)");
        mHost.settle();
        // The brochure row opens an action sheet as a dialog, and the e-mail option is clicked by
        // its text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Email to ada@example.com");
        mHost.settle();
        // Exactly one collateral id, C1, is recorded for user 1001.
        assertEquals("[\"C1\"]", record("CollateralEmails", "UserId", "1001").get("CollateralIDs").toString());
    }

    /** Clicks the text's row in a list, or the nearest clickable view around it. */
    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        // Climbing stops at the first view that is a direct child of an AdapterView or has its own
        // click listener; a TextView that already has a listener stops at itself.
        while (!(view.getParent() instanceof AdapterView) && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        // List rows go through performItemClick with their adapter position and id, because the
        // list's item-click listener does the work there.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        // Children are searched only until a match is found, so the first match in depth-first
        // order wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        // Visibility is checked last, so a view that is not VISIBLE hides any match beneath it;
        // for example, a GONE panel holding the text returns null, and its parent goes on to the
        // next child.
        return view.getVisibility() == View.VISIBLE ? found : null;
    }
}
