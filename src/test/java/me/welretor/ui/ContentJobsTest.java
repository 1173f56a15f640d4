package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.R;
import me.welretor.SignIn;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.bottombar.ToolBar;
import me.welretor.model.Grid;
import me.welretor.model.Url;
import me.welretor.reactsdk.ReactPluginActivity;
import me.welretor.stubs.server.ActivityHost;
import me.welretor.stubs.server.StandInServer;
import me.welretor.ui.util.MicroAppBuilder;
import me.welretor.views.microappnavigation.TabConfigBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Embedded web content and About, and React Native plugins. The seed grid's web micro app (the More
 * menu's "About" entry) loads its page in the WebView, and the page's signing bridge gives it an API URL and header
 * the server accepts; a dd://about grid entry shows the About micro app, whose "learn how" declares the user's
 * interest to the server and shows the confirmation; a "#plugin" grid entry downloads the plugin bundle from
 * /files/react and hands it to the (stand-in) ReactInstanceManager. The seed grid has no dd://about or plugin entry
 * (the More menu's other tests count its entries), so those two are started as the menu starts a grid entry:
 * MicroAppBuilder, then TabConfigBuilder.startMicroApp.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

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

    /** Starts a grid entry the way the More menu does. */
    private void startGridEntry(MainTabActivity main, String title, String url) {
        Grid grid = new Grid();
        grid.setTitle(title);
        grid.setUrl(new Url());
        grid.getUrl().setAndroid(url);
        // An empty grid list: only the one micro app built here is started.
        new TabConfigBuilder(Collections.<Grid>emptyList(), main, MainTabActivity.MODE.MORE_MENU)
                .startMicroApp(MicroAppBuilder.createMicroApp(main, grid));
    }

    @Test
    public void theWebMicroAppLoadsItsPageAndSignsTheApiCallsOfThePage() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost);
        ((ToolBar) main.findViewById(R.id.bottom_bar)).selectTabAtPosition(4);
        // "Manage your profile" shows once the More menu is loaded.
        mHost.await(MainTabActivity.class, "Manage your profile");
        RecyclerView menu = (RecyclerView) main.getCurrentFragment().getView();
        // The first and last adapter positions are not searched; if no row reads "About", the
        // await below fails.
        for (int position = 1; position < menu.getAdapter().getItemCount() - 1; position++) {
            // findViewHolderForAdapterPosition gives null for rows not laid out, so each row is
            // scrolled into view first.
            menu.scrollToPosition(position);
            mHost.settle();
            RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(position);
            if ("About".equals(((TextView) row.itemView.findViewById(R.id.menu_title)).getText().toString())) {
                // The section view of the row takes the click, not its title.
                row.itemView.findViewById(R.id.menu_section).performClick();
                break;
            }
        }
        TabFragmentActivity screen = (TabFragmentActivity) mHost.await(TabFragmentActivity.class, "About");
        WebView page = (WebView) screen.findViewById(R.id.website_webView);
        ShadowWebView web = shadowOf(page);
        assertEquals(sServer.getBaseUrl() + "/files/pages/about.html", web.getLastLoadedUrl());

        // two links followed from the page: one press of Back (key down, then up) goes back one page
        web.pushEntryToHistory(sServer.getBaseUrl() + "/files/pages/about.html");
        web.pushEntryToHistory(sServer.getBaseUrl() + "/files/pages/team.html");
        web.pushEntryToHistory(sServer.getBaseUrl() + "/files/pages/contact.html");
        // (a device's WebView hands its key events to the page's key listener; Robolectric's hands them to no one)
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // One press is a key down and then a key up; with contact.html on top, it leaves
        // team.html.
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(sServer.getBaseUrl() + "/files/pages/team.html", page.getUrl());
        // Back went to the page before, so the screen did not close.
        assertFalse(screen.isFinishing());

        // the page asks the app to sign an API call: it gets the URL and the header to send
        ((WebSiteFragment.SignApiJSI) web.getJavascriptInterface("AndroidSignApi")).sign("/users/me", null);
        mHost.settle();
        // Both arguments are quoted in single quotes; a quote inside either would make the pattern
        // fail.
        Matcher callback = Pattern.compile("javascript:DD\\.Events\\.getSignedAPICallback\\('([^']*)','([^']*)'\\)")
                .matcher(web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl(), callback.matches());
        // startsWith, since more query parameters may follow allowhtml=true.
        assertTrue(callback.group(1).startsWith(sServer.getBaseUrl() + "/api/v2/users/me?allowhtml=true"));
        HttpURLConnection call = (HttpURLConnection) new URL(callback.group(1)).openConnection();
        call.setRequestProperty("Authorization", callback.group(2));
        // Ada's own user comes back, so the server took the URL and header the page was given.
        assertTrue(IOUtils.toString(call.getInputStream(), StandardCharsets.UTF_8).contains("\"FirstName\":\"Ada\""));
    }

    @Test
    public void theAboutMicroAppDeclaresInterestAndShowsTheConfirmation() {
        MainTabActivity main = SignIn.signIn(mHost);
        startGridEntry(main, "About us", "dd://about");
        Activity about = mHost.await(TabFragmentActivity.class, main.getString(R.string.about_learn_how));

        about.findViewById(R.id.about_learn_how_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.get_more_info_about_welretor_apps_), shadowOf(ask).getMessage().toString());
        // Confirming declares the interest; the About screen then gives way to the confirmation.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        mHost.await(AboutConfirmationFragmentActivity.class, main.getString(R.string.about_email_us));
        assertTrue(about.isDestroyed());
        // The server keeps one Interest record, from user 1001, Ada.
        assertEquals("1001", sServer.getRecords("Interest").get(0).getAsJsonObject().get("UserId").getAsString());
    }

    @Test
    public void aPluginEntryDownloadsTheBundleAndHandsItToTheReactHost() throws Exception {
        MainTabActivity main = SignIn.signIn(mHost);
        startGridEntry(main, "Weather", sServer.getBaseUrl() + "/files/react/__platform__/weather.bundle?module=Weather#plugin");
        // Null: any text will do, only the screen's class is awaited.
        Activity plugin = mHost.await(ReactPluginActivity.class, null);

        String bundle = ((ReactRootView) plugin.findViewById(R.id.react_view)).getReactInstanceManager().getJSBundleFile();
        // The URL's weather.bundle is stored as weather.android.bundle under getFilesDir, and that
        // path is what the ReactInstanceManager gets.
        assertEquals(new File(plugin.getFilesDir(), "weather.android.bundle").getPath(), bundle);
        // The file's contents are exactly what the server sends for module Weather, so the
        // download was written whole.
        assertEquals("/* stand-in React plugin bundle for module Weather */\n",
                FileUtils.readFileToString(new File(bundle), StandardCharsets.UTF_8));
    }
}
