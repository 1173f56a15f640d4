package me.welretor.ui;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.Screens;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.cards.TargetedOfferCard;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.targetedoffers.TargetedOfferListFragment;
import me.welretor.ui.util.UIUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Against the stand-in servers, signed in as Ada: the TARGETEDOFFERS micro app lists Compiler Corp's offers;
 * redeeming the one with a collateral (offers/redeem) e-mails it to her (collateral/email) and the card shows it
 * sent, also when the list is opened again; the one without opens a meeting request with the exhibitor; "Map" opens
 * the venue map at the exhibitor's booth. The points of a post show on the confirmation card; the leaderboard
 * (micro app and route) ranks the users by their points, her own row marked; the BADGES micro app lists the badges, a
 * badge opens its details.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementJobsTest {

    private static StandInServer sServer;
    private final ActivityHost mHost = new ActivityHost();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new StandInServer().start();
        // Both entries are added before any test signs in, and openMoreEntry later looks them up
        // by these titles; "Leaderboard" is not added here and comes from the server's own grid.
        sServer.addGridEntry("Offers", "offers.png", "dd://targetedoffers");
        sServer.addGridEntry("Badges", "badges.png", "dd://badges");
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The offer card that shows the offer's name. */
    private static TargetedOfferCard offer(Activity offers, String name) {
        // Screens.find gives the view showing the name, usually a TextView inside the card, so the
        // loop climbs parents until it reaches the TargetedOfferCard; if no ancestor is a card,
        // the cast eventually fails and the test errors.
        View card = Screens.find(offers.getWindow().getDecorView(), name);
        while (!(card instanceof TargetedOfferCard)) {
            card = (View) card.getParent();
        }
        return (TargetedOfferCard) card;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void adaRedeemsAnOfferForItsCollateralAndAnotherByMeetingTheExhibitor() {
        MainTabActivity main = SignIn.signIn(mHost);
        MainTabActivity offers = (MainTabActivity) Screens.openMoreEntry(mHost, main, "Offers");
        assertEquals(TargetedOfferListFragment.class, offers.getCurrentFragment().getClass());
        TargetedOfferCard trial = offer(offers, "Free trial");
        assertTrue(ActivityHost.visibleTexts(offers).containsAll(Arrays.asList("Compiler Corp", "Three months of GridPilot.",
                "Meet the founders", "A coffee with the team at the booth.")));
        // The redeem button's label depends on the offer: "Get the collateral" here, where the
        // offer has a collateral, and "Meet to redeem" on the founders' offer.
        assertEquals(Arrays.asList("Get the collateral", "Map"), Arrays.asList(text(trial, R.id.redeem_offer_button), text(trial, R.id.offer_location_finder)));

        trial.findViewById(R.id.redeem_offer_button).performClick();
        // settle lets the redeem and e-mail calls finish before the label is read; without it the
        // button would still show its old text.
        mHost.settle();
        assertEquals("Email sent", text(trial, R.id.redeem_offer_button));
        // The redemption stores the collateral's id C1 under offer O1, and the e-mail request
        // lists the same id as a JSON array.
        assertEquals("C1", record("Redemptions", "OfferID", "O1").get("CollateralID").getAsString());
        assertEquals("[\"C1\"]", record("CollateralEmails", "UserId", "1001").get("CollateralIDs").toString());

        trial.findViewById(R.id.offer_location_finder).performClick();
        Activity map = mHost.settle();
        assertEquals(MapsActivity.class, map.getClass());
        assertTrue(ActivityHost.visibleTexts(map).toString(), ActivityHost.visibleTexts(map).contains("B12")); // its booth
        mHost.back();

        TargetedOfferCard founders = offer(offers, "Meet the founders");
        assertEquals("Meet to redeem", text(founders, R.id.redeem_offer_button));
        founders.findViewById(R.id.redeem_offer_button).performClick();
        Activity request = mHost.settle();
        assertEquals(RequestMeetingActivity.class, request.getClass());
        assertTrue(ActivityHost.visibleTexts(request).toString(), ActivityHost.visibleTexts(request).containsAll(Arrays.asList("Meeting with Compiler Corp", "B12")));
        assertEquals("1001", record("Redemptions", "OfferID", "8941").get("UserId").getAsString());
        // The first Back leaves the meeting request and the second leaves the offers list, so
        // reopening builds a new list whose "Email sent" label can only come from the server's
        // stored redemption.
        mHost.back();
        mHost.back();

        offers = (MainTabActivity) Screens.openMoreEntry(mHost, main, "Offers"); // the server keeps the redemption
        assertEquals("Email sent", text(offer(offers, "Free trial"), R.id.redeem_offer_button));
    }

    /** The leaderboard's rows, each as "name points", and the rows in the signed-in user's colour. */
    private static List<String> ranking(Activity board, List<String> marked) {
        ListView list = (ListView) board.findViewById(R.id.base_list_list);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only the rows that are laid out, so the comparison with the six
        // expected rows relies on all of them fitting on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name_text);
            // the score's bar lies behind the name, which keeps the row's width
            assertTrue(name.getWidth() >= list.getChildAt(i).findViewById(R.id.point_shade).getWidth());
            rows.add(name.getText() + " " + text(list.getChildAt(i), R.id.user_point_text));
            // The signed-in user's row is the one whose name is drawn in the primary colour; the
            // collected names let the caller check that exactly Ada's is marked.
            if (name.getCurrentTextColor() == UIUtils.getPrimaryColor(board)) {
                marked.add(name.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void aPostsPointsShowOnTheLeaderboardBesideTheBadges() {
        // Rows are in descending points. Ada's 130 already includes the +10 from the post below,
        // and the card's "70 points to take the lead" is 200 − 130 from Grace's score.
        List<String> ranks = Arrays.asList("Grace Hopper 200", "Ada Lovelace 130", "Alan Turing 40",
                "Katherine Johnson 30", "Edsger Dijkstra 20", "Hedy Lamarr 0");
        MainTabActivity main = SignIn.signIn(mHost);
        main.findViewById(R.id.button_floating_action).performClick();
        Activity update = mHost.settle();
        ((EditText) update.findViewById(R.id.update_text)).setText("Notes from the keynote");
        ((Toolbar) update.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_update_post, 0);
        Activity card = mHost.settle();
        assertEquals(ConfirmationCardFragmentActivity.class, card.getClass());
        assertTrue(ActivityHost.visibleTexts(card).toString(), ActivityHost.visibleTexts(card).containsAll(Arrays.asList(
                "Total points: 130", "70 points to take the lead", "+10", "Added notes to a check-in")));
        mHost.back();

        List<String> marked = new ArrayList<>();
        MainTabActivity board = (MainTabActivity) Screens.openMoreEntry(mHost, main, "Leaderboard");
        assertEquals(LeaderBoardFragment.class, board.getCurrentFragment().getClass());
        assertEquals(ranks, ranking(board, marked));
        assertEquals(Arrays.asList("Ada Lovelace"), marked);
        mHost.back();
        Activity routed = mHost.start(RouteHelper.getIntentFromRoute("dd://leaderboard", main, null));
        assertEquals(LeaderboardActivity.class, routed.getClass());
        assertEquals(ranks, ranking(routed, new ArrayList<String>()));
        mHost.back();

        MainTabActivity badges = (MainTabActivity) Screens.openMoreEntry(mHost, main, "Badges");
        assertEquals(BadgesFragment.class, badges.getCurrentFragment().getClass());
        assertTrue(ActivityHost.visibleTexts(badges).containsAll(Arrays.asList("First Check-in", "Networker")));
        // Screens.click taps the grid item that shows "Networker" and returns the activity it
        // opens.
        Activity badge = Screens.click(mHost, badges.findViewById(R.id.badges_grid), "Networker");
        assertEquals(BadgeFragmentActivity.class, badge.getClass());
        assertTrue(ActivityHost.visibleTexts(badge).containsAll(Arrays.asList("Networker", "Followed three people.")));
    }

    private static JsonObject record(String collection, String key, String value) {
        for (JsonElement record : sServer.getRecords(collection)) {
            JsonElement found = record.getAsJsonObject().get(key);
            // A record whose value is missing or isn't a primitive is skipped. Values are compared
            // in string form, so a numeric 1001 matches "1001", and the first matching record
            // wins.
            if (found != null && found.isJsonPrimitive() && value.equals(found.getAsString())) {
                return record.getAsJsonObject();
            }
        }
        // The failure message lists the whole collection, so a wrong key or id can be seen at
        // once.
        throw new AssertionError("No " + collection + " with " + key + " " + value + " in " + sServer.getRecords(collection));
    }
}
