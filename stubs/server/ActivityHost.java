/*
 * Stand-in for Android's activity manager, for the start command and the tests. Under Robolectric an activity that
 * starts another only records the intent; this host starts it for real (several started at once in the order they
 * were started, the last on top), keeps the back stack, hands a finished
 * activity's result to the one below it, runs the services that were started, honours FLAG_ACTIVITY_CLEAR_TOP
 * (a standard activity found in the stack is started again, a single-top one gets the new intent),
 * and lets the main looper and the background threads run until the screen settles. It also reads the visible
 * texts of a screen and draws it to PNG. A new host is a new process of the app: the request queue singleton,
 * which keeps the first application's credentials, and the user context cache, which watches the first
 * application's content resolver, start afresh.
 */
package me.welretor.stubs.server;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.UserContextCacheImpl;

import static org.robolectric.Shadows.shadowOf;

public final class ActivityHost {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> mStack = new ArrayList<>();
    /** Results of activities that finished under another one, kept for their caller until it is resumed. */
    private final Map<Activity, List<Object[]>> mPendingResults = new java.util.HashMap<>();

    public ActivityHost() {
        // a device's user touches the screen: its windows are in touch mode, where a list keeps no selected row
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // the process-wide singletons that keep the first application (its credentials, its content resolver)
        for (Class<?> singleton : new Class<?>[] {EventQueueManager.class, UserContextCacheImpl.class}) {
            try {
                Field instance = singleton.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, then settles. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // the device is online: Android keeps its connectivity broadcast sticky, so a receiver gets it when registered
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        return start(intent);
    }

    /** Starts the activity an intent names, then settles; returns the activity on top. */
    public Activity start(Intent intent) {
        open(intent, -1);
        return settle();
    }

    /** The activity on top of the back stack, or null. */
    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Presses back on the top activity, then settles. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /**
     * Runs the main looper and waits for background work until nothing has changed and no other thread has worked
     * for a while (at most about 30 seconds), starting the activities that were started and closing those that
     * finished. Returns the top.
     */
    public Activity settle() {
        int quiet = 0;
        for (int round = 0; round < 300 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = step();
            if (changed) {
                quiet = 0;
                continue;
            }
            quiet = isWorking() || isAnimating() ? 0 : quiet + 1;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            // the main looper's clock goes on with real time, as a device's does: delayed posts and animations run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return top();
    }

    /** Settles until the top screen is of the class and shows the text, if given (an answer may outlast a settle). */
    public Activity await(Class<?> type, String text) {
        Activity top = settle();
        for (int i = 0; i < 30 && !(top.getClass() == type && (text == null || visibleTexts(top).contains(text))); i++) {
            top = settle();
        }
        if (top.getClass() != type || text != null && !visibleTexts(top).contains(text)) {
            throw new AssertionError(type.getSimpleName() + " showing " + text + " expected, not " + top.getClass().getSimpleName()
                    + " showing " + visibleTexts(top));
        }
        return top;
    }

    /** Whether the main looper has a task due within a second: an animation's next frame, a short delay. */
    private static boolean isAnimating() {
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        return next != 0 && next - SystemClock.uptimeMillis() <= 1000;
    }

    /**
     * Whether a thread other than this one is working: running Java code (the app's background work, a request
     * being made or its answer parsed, a dump being stored, or the in-process stand-in server answering), or
     * inside the app's code or Volley without waiting for work (a request on the wire, a token refresh). Threads
     * that wait for work, sit in a native call outside the app (a selector) or serve a chat WebSocket count as idle.
     */
    private static boolean isWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (thread.getKey() == Thread.currentThread() || stack.length == 0) {
                continue;
            }
            boolean inApp = false;
            boolean idle = false;
            for (StackTraceElement frame : stack) {
                String name = frame.getClassName();
                // a chat WebSocket's threads keep their connection open: no work to wait for
                idle |= name.startsWith("org.java_websocket.");
                inApp |= name.startsWith("me.welretor.") && !name.startsWith("me.welretor.stubs.")
                        || name.startsWith("com.android.volley.");
                idle |= name.startsWith("java.util.concurrent.") && (frame.getMethodName().equals("take")
                        || frame.getMethodName().equals("getTask"));
            }
            if (!idle && (thread.getKey().getState() == Thread.State.RUNNABLE && !stack[0].isNativeMethod() || inApp)) {
                return true;
            }
        }
        return false;
    }

    private boolean step() {
        // Robolectric hands out the latest start first; activities started at once open in the order they were started
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        if (!started.isEmpty()) {
            Activity caller = top();
            List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; caller != null
                    && (next = shadowOf(caller).getNextStartedActivityForResult()) != null; ) {
                forResults.add(0, next);
            }
            for (Intent intent : started) {
                int requestCode = -1;
                for (int i = 0; i < forResults.size() && requestCode < 0; i++) {
                    if (forResults.get(i).intent.filterEquals(intent)) {
                        requestCode = forResults.remove(i).requestCode;
                    }
                }
                open(intent, requestCode);
            }
            return true;
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null && service.getComponent() != null) {
            runService(service);
            return true;
        }
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            if (entry.controller.get().isFinishing()) {
                close(i);
                return true;
            }
        }
        return false;
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            return; // an implicit intent (browser, mail, camera...): no such app runs here
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + intent.getComponent().getClassName(), e);
        }
        boolean cleared = false;
        // Only this flag is honoured. CLEAR_TASK, NO_HISTORY and the singleTask and singleInstance
        // launch modes change nothing here, while Android acts on each.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).controller.get().getClass() == type) {
                    if (!isSingleTop(intent)) {
                        // a standard activity is finished too and started again with the new intent
                        popAbove(i - 1);
                        cleared = true;
                        break;
                    }
                    popAbove(i);
                    mStack.get(i).controller.newIntent(intent).resume().windowFocusChanged(true);
                    return;
                }
            }
        }
        // the activity left on top after a clear was stopped when it was covered
        Entry below = mStack.isEmpty() || cleared ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.controller.windowFocusChanged(false).pause();
        }
        // the window on top has the focus, as on a device (an autocomplete field shows its suggestions only then)
        mStack.add(new Entry(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true), intent, requestCode));
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private static boolean isSingleTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            return true;
        }
        try {
            return RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("The manifest declares no " + intent.getComponent().getClassName(), e);
        }
    }

    /** Ends the activities above the index: the top one is resumed, those under it were stopped when covered. */
    private void popAbove(int index) {
        boolean top = true;
        while (mStack.size() - 1 > index) {
            Entry above = mStack.remove(mStack.size() - 1);
            if (top) {
                above.controller.pause().stop();
            }
            above.controller.destroy();
            top = false;
        }
    }

    /** Runs a started service: an IntentService handles the intent at once, another service gets onStartCommand. */
    private static void runService(Intent intent) {
        Class<?> type;
        try {
            type = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service " + intent.getComponent().getClassName(), e);
        }
        if (IntentService.class.isAssignableFrom(type)) {
            // The intent is handled on this thread and the service is destroyed at once. Android
            // handles it on the service's own worker thread, queued behind earlier intents.
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        } else {
            // the activity manager lists it as running, as a device does (Ion refuses a service that isn't)
            ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = intent.getComponent();
            info.started = true;
            running.add(info);
            shadowOf(manager).setServices(running);
            // Each start builds a new instance with start id 1, which is never stopped or
            // destroyed. Android sends a repeated start to the running instance with the next id.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    /**
     * Ends a finished activity in Android's order: it is paused, the one below it (if it was on top) is restarted
     * (onRestart and onStart), gets the result and is resumed, and only then is the finished one stopped and
     * destroyed, so the app does not seem to go to the background on the way. The result of one that finished
     * under another activity waits until its caller comes back on top.
     */
    private void close(int index) {
        Entry entry = mStack.remove(index);
        Activity finished = entry.controller.get();
        entry.controller.pause();
        Entry below = index == 0 || index != mStack.size() ? null : mStack.get(index - 1);
        ShadowActivity shadow = shadowOf(finished);
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.restart();
            if (entry.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // results of activities that finished while this one was covered come before its onResume, as on Android
            List<Object[]> pending = mPendingResults.remove(below.controller.get());
            for (int i = 0; pending != null && i < pending.size(); i++) {
                Object[] result = pending.get(i);
                shadowOf(below.controller.get()).receiveResult((Intent) result[0], (Integer) result[1], (Intent) result[2]);
            }
            below.controller.resume().windowFocusChanged(true);
        } else if (entry.requestCode >= 0 && index > 0) {
            Activity caller = mStack.get(index - 1).controller.get();
            mPendingResults.computeIfAbsent(caller, k -> new ArrayList<>())
                    .add(new Object[] {entry.intent, shadow.getResultCode(), shadow.getResultIntent()});
        }
        entry.controller.stop().destroy();
    }

    /** The texts of the visible TextViews (buttons and fields too) of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
