/*
 * Gives every SDK test a fresh starting point and the helpers to drive it. Before each test it
 * points the SDK at the shared PlatformServer through a system property, routes AsyncTask work
 * through a counting executor, clears DornetorSDK's static login state, and creates a game
 * Activity to init the SDK with. Tests then call the SDK, open the started screen with
 * openSdkScreen, and poll with waitFor, which keeps running the main looper so that posted results
 * are delivered. After each test it waits for all background calls and wipes the default shared
 * preferences, so no saved player carries into the next test.
 */
package com.dornetor.sdk.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.dornetor.sdk.pgbase.utils.ApiUtils;

import com.dornetor.stubs.PlatformServer;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in platform server once, points the SDK at it, and acts as the game and the
 * player: a game Activity, the SDK's screens it opens, and waiting for the SDK's background calls.
 */
public abstract class SdkTestSupport {
    /**
     * Static, so one server is started by the first setUp and reused by every later test in the
     * JVM.
     */
    private static PlatformServer server;
    /** The SDK's background calls (AsyncTask.execute) still running; they keep their serial order. */
    private static final AtomicInteger running = new AtomicInteger();
    /**
     * Counts a task from the moment it is submitted until it ends, while SERIAL_EXECUTOR still
     * runs the tasks one at a time.
     */
    private static final Executor counted = task -> {
        running.incrementAndGet();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    };

    protected Activity game;
    /**
     * MIN_VALUE marks that the listener has not been called; tests that log in twice reset it in
     * between.
     */
    protected int resultCode = Integer.MIN_VALUE;
    protected Intent resultData;
    protected final DornetorListener listener = new DornetorListener() {
        @Override
        public void onResponse(int code, Intent data) {
            resultCode = code;
            resultData = data;
        }
    };

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = PlatformServer.start(0, 443);
        }
        // The API base URL is passed through this property and set before init, so init's own
        // calls already go to the server.
        System.setProperty("dornetor.api.url", server.baseUrl());
        // Installed before init so that any background call made by init is counted too.
        ShadowPausedAsyncTask.overrideExecutor(counted);
        // These statics survive between tests in the same JVM, so each test resets them.
        DornetorSDK.INITIALED = false;
        DornetorSDK.IS_LOGIN = false;
        DornetorSDK.loginListener = null;
        DornetorSDK.purchaseListener = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        DornetorSDK.init(game);
    }

    /** Ends a test only when the background calls it started have finished and their results have run. */
    @After
    public void finishBackgroundCallsAndClearPreferences() throws Exception {
        awaitBackgroundCalls();
        // commit rather than apply, so the clear is written before the next test starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** Waits until the SDK's background calls have finished and their results have run. */
    protected static void awaitBackgroundCalls() throws Exception {
        // a task posts its result before it counts as finished, so the looper shows it once running is 0
        waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Opens the SDK screen that the game's last call started. */
    protected ActivityController<DornetorSdkActivity> openSdkScreen() {
        // Takes the intent from the game's last SDK call; it is consumed, so each openSdkScreen
        // needs a new SDK call before it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setup() takes the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(DornetorSdkActivity.class, intent).setup();
    }

    /** Signs an account up on the stand-in server directly, as an earlier session would have. */
    protected void register(String email, String password) throws Exception {
        ApiUtils.callApi(game, "rgst/demo.do", Arrays.asList(Pair.create("account", email),
                Pair.create("password", password), Pair.create("gender", "M")));
    }

    /** The game calls DornetorSDK.login; the player types the account and taps Login. */
    protected DornetorSdkActivity loginWith(String email, String password) throws Exception {
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        type(sdk, R.id.dornetor_login_account, email);
        type(sdk, R.id.dornetor_login_password, password);
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        return sdk;
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static String shownText(Activity screen, int id) {
        TextView view = (TextView) screen.findViewById(id);
        // A hidden or gone view counts as no text, which lets tests wait for an alert to appear.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    protected void awaitResult() throws Exception {
        waitFor(() -> resultCode != Integer.MIN_VALUE);
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A message matches when it contains the text anywhere, not only when it is equal to
            // it.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper and the SDK's background calls run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 15 seconds, running the looper every 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a timeout fails with "timed out" unless the
        // condition became true at the last moment.
        assertTrue("timed out", condition.call());
    }
}
