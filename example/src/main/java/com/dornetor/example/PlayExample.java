/*
 * main stores the email and password as system properties and runs the single test through
 * JUnitCore, so that Robolectric can provide Android; it exits with 0 only if the test passed. The
 * play test starts a PlatformServer, points the SDK at its base URL and builds the game activity,
 * then signs up and logs in. Each step opens the SDK screen through openLogin, fills in fields and
 * clicks, and then awaitOutcome waits for the result and tears that screen down.
 */
package com.dornetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dornetor.sdk.base.DornetorSdkActivity;
import com.dornetor.sdk.base.R;
import com.dornetor.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server and plays the example game under Robolectric, as the player would:
 * signs up with the given email and password, then logs in with them.
 * Usage: PlayExample EMAIL PASSWORD
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {
    public static void main(String[] args) throws Exception {
        // These must be set before JUnitCore builds the test instance, since the fields read them
        // when the instance is constructed.
        System.setProperty("example.email", args[0]);
        System.setProperty("example.password", args[1]);
        Result result = new JUnitCore().run(PlayExample.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final String email = System.getProperty("example.email");
    private final String password = System.getProperty("example.password");
    private ExampleGameActivity game;
    private ActivityController<DornetorSdkActivity> screen;

    @Test
    public void play() throws Exception {
        // started where the game's Android runs, as the SDK's tests start it, so that both ends of
        // the partner calls take the same TLS provider
        PlatformServer server = PlatformServer.start(0, Integer.getInteger("standin.partner.port", 443));
        // The API URL is set before the game activity is built, so the SDK uses this server.
        System.setProperty("dornetor.api.url", server.baseUrl());
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        System.out.println("player: signs up as " + email);
        DornetorSdkActivity sdk = openLogin();
        sdk.findViewById(R.id.dornetor_login_signup).performClick();
        idle();
        type(sdk, R.id.dornetor_signup_account, email);
        type(sdk, R.id.dornetor_signup_password, password);
        type(sdk, R.id.dornetor_signup_password2, password);
        ((RadioButton) sdk.findViewById(R.id.dornetor_signup_male)).setChecked(true);
        sdk.findViewById(R.id.dornetor_signup_signup).performClick();
        awaitOutcome(sdk, R.id.dornetor_signup_alert);

        System.out.println("player: logs in as " + email);
        sdk = openLogin();
        type(sdk, R.id.dornetor_login_account, email);
        type(sdk, R.id.dornetor_login_password, password);
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        awaitOutcome(sdk, R.id.dornetor_login_alert);
        server.stop();
    }

    private DornetorSdkActivity openLogin() {
        game.loginButton.performClick();
        // Robolectric does not launch the intent queued by the login click, so the SDK activity is
        // built from it here.
        screen = Robolectric.buildActivity(DornetorSdkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        idle();
        return screen.get();
    }

    /** Waits until the screen shows its alert or ends; closes an ad page on the way. */
    private void awaitOutcome(DornetorSdkActivity sdk, int alertId) throws Exception {
        // The loop is capped at 20 seconds, and it stops early when the screen finishes or its
        // alert is visible; an ad close button found on any pass is clicked.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !sdk.isFinishing()) {
            idle();
            View alert = sdk.findViewById(alertId);
            if (alert != null && alert.getVisibility() == View.VISIBLE && alert.isShown()) {
                System.out.println("player sees: " + ((TextView) alert).getText());
                break;
            }
            View close = sdk.findViewById(R.id.dornetor_ad_close);
            if (close != null) {
                System.out.println("player: closes the ad page");
                close.performClick();
            }
            Thread.sleep(20);
        }
        // An idle, a short sleep and another idle let late work reach the main looper; the screen
        // is then destroyed so the next openLogin starts fresh.
        idle();
        Thread.sleep(200);
        idle();
        screen.pause().stop().destroy();
        idle();
    }

    private static void type(DornetorSdkActivity sdk, int id, String text) {
        ((EditText) sdk.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
