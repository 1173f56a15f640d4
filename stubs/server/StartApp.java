/*
 * The start command (README, "Start"). An Android app's host here is Robolectric: this class starts the stand-in
 * servers, starts the activity the manifest marks MAIN/LAUNCHER, lets it run until the screen settles, prints which
 * activity shows and its visible texts, and writes a PNG of the screen to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package me.welretor.stubs.server;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer().start();
        try {
            Activity shown = new ActivityHost().launch();
            System.out.println("Showing: " + shown.getClass().getName());
            for (String text : ActivityHost.visibleTexts(shown)) {
                System.out.println("  " + text);
            }
            File png = new File("target/start-screen.png");
            ActivityHost.writePng(shown, png);
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
