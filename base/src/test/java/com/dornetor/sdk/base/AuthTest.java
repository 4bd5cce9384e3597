/*
 * Runs the SDK's sign-in flows end to end under Robolectric against the PlatformServer set up by
 * SdkTestSupport. The flows covered are email login and signup with their form checks, the ad page
 * after signup, Facebook and Google sign-in, server choice, direct login from a saved player, and
 * logout. Each test acts as the game calling DornetorSDK, opens the screen that call started,
 * drives its views, and then waits on the listener's result code, which stays Integer.MIN_VALUE
 * until the SDK answers. Some tests set static GameConsts flags. Tests that log in twice reset
 * DornetorSDK.IS_LOGIN and the result code in between.
 */
package com.dornetor.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dornetor.sdk.base.fragment.auth.PlayerTask;
import com.dornetor.sdk.base.fragment.auth.ServerAdapter;
import com.dornetor.sdk.pgbase.utils.SDKUtils;
import com.facebook.Session;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends SdkTestSupport {

    @Test
    public void emailLoginGivesPlayerIdAndToken() throws Exception {
        // register signs the account up directly through the API, so only the login screen itself
        // is exercised here.
        register("login@mail.example.com", "abc123");
        loginWith("login@mail.example.com", "abc123");
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        // Without the UID setting, the player id has the form P, digits, then -1.
        assertTrue(resultData.getStringExtra(DornetorSDK.EXTRA_PLAYERID).matches("P\\d+-1"));
        assertFalse(resultData.getStringExtra(DornetorSDK.EXTRA_LOGIN_TOKEN).isEmpty());
        // A successful login also stores the email in the SDK's preferences.
        assertEquals("login@mail.example.com", SDKUtils.getEmail(game));
    }

    @Test
    public void uidReplacesPlayerIdWhenConfigured() throws Exception {
        // With IS_PLAYERID_CHANGE_TO_UID on, EXTRA_PLAYERID carries a U-prefixed id instead of the
        // P form.
        GameConsts.IS_PLAYERID_CHANGE_TO_UID = true;
        register("uid@mail.example.com", "abc123");
        loginWith("uid@mail.example.com", "abc123");
        awaitResult();
        assertTrue(resultData.getStringExtra(DornetorSDK.EXTRA_PLAYERID).matches("U\\d+"));
    }

    @Test
    public void playerAnswerGivesTheUidUnderEachOfItsKeys() throws Exception {
        GameConsts.IS_PLAYERID_CHANGE_TO_UID = true;
        // GameResultVO is a nested type of PlayerTask reached by reflection; fromJson is static,
        // hence the null receiver when it is invoked below.
        Method parse = Class.forName(PlayerTask.class.getName() + "$GameResultVO").getMethod("fromJson", String.class);
        parse.setAccessible(true);
        Method uid = parse.getReturnType().getMethod("getUserId");
        uid.setAccessible(true);
        // answers without an adUrl, as a player answer may come
        for (String key : new String[] {"uid", "userID", "UID"}) {
            // For the first key this builds {"code":1,"playerId":"P1","loginInfo":{"uid":"U7"}};
            // every spelling must yield U7, and the key is passed as the assertion message so that
            // a failure names it.
            Object vo = parse.invoke(null, "{\"code\":1,\"playerId\":\"P1\",\"loginInfo\":{\"" + key + "\":\"U7\"}}");
            assertEquals(key, "U7", uid.invoke(vo));
        }
    }

    @Test
    public void aResultForAFragmentOnTheSdkScreenArrivesOnce() throws Exception {
        DornetorSDK.login(game, listener);
        // get() returns the activity after setup, so its fragment manager is ready for the
        // transaction below.
        DornetorSdkActivity sdk = openSdkScreen().get();
        int[] results = {0};
        Fragment asking = new Fragment() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results[0]++;
            }
        };
        sdk.getSupportFragmentManager().beginTransaction().add(asking, "asking").commit();
        // Runs the add at once so the fragment is attached before it starts an activity for a
        // result.
        sdk.getSupportFragmentManager().executePendingTransactions();
        Intent pick = new Intent(Intent.ACTION_PICK);
        asking.startActivityForResult(pick, 7);
        // The result is delivered to the activity, which must route it to the fragment that asked,
        // exactly once.
        shadowOf(sdk).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(1, results[0]);
        // the result is handed on once, not handed again and dropped
        assertFalse(logged("FragmentActivity", "Activity result delivered for unknown Fragment"));
    }

    @Test
    public void loginAlerts() throws Exception {
        // Empty fields fail the form check before any network call; shownText returns text only
        // while the alert is visible.
        DornetorSdkActivity sdk = loginWith("", "");
        assertEquals("請輸入帳號", shownText(sdk, R.id.dornetor_login_alert));
        type(sdk, R.id.dornetor_login_account, "not-an-email");
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        assertEquals("Email 格式錯誤", shownText(sdk, R.id.dornetor_login_alert));
        type(sdk, R.id.dornetor_login_account, "alert@mail.example.com");
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        assertEquals("請輸入密碼", shownText(sdk, R.id.dornetor_login_alert));
        type(sdk, R.id.dornetor_login_password, "abc 123");
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        assertEquals("密碼格式錯誤, 僅能輸入大小寫英文和數字", shownText(sdk, R.id.dornetor_login_alert));

        // A well-formed but wrong password passes the form checks, so the rejection comes from the
        // server's answer.
        type(sdk, R.id.dornetor_login_password, "wrong1");
        sdk.findViewById(R.id.dornetor_login_login).performClick();
        waitFor(() -> shownText(sdk, R.id.dornetor_login_alert) != null);
        assertEquals("(301) 帳號或密碼錯誤", shownText(sdk, R.id.dornetor_login_alert));
        // MIN_VALUE shows that the listener was never called for the rejected login.
        assertEquals(Integer.MIN_VALUE, resultCode);
    }

    /**
     * Opens the login screen and switches to the signup form; idling the main looper lets that
     * switch complete.
     */
    private DornetorSdkActivity openSignup() {
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        sdk.findViewById(R.id.dornetor_login_signup).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return sdk;
    }

    /**
     * Fills the three signup fields, taps Signup and returns the visible alert text, or null when
     * the alert is hidden.
     */
    private static String signup(DornetorSdkActivity sdk, String email, String password, String password2) {
        type(sdk, R.id.dornetor_signup_account, email);
        type(sdk, R.id.dornetor_signup_password, password);
        type(sdk, R.id.dornetor_signup_password2, password2);
        sdk.findViewById(R.id.dornetor_signup_signup).performClick();
        return shownText(sdk, R.id.dornetor_signup_alert);
    }

    @Test
    public void signupThenAdPageThenPlayer() throws Exception {
        DornetorSdkActivity sdk = openSignup();
        ((RadioButton) sdk.findViewById(R.id.dornetor_signup_female)).setChecked(true);
        // A gender is chosen first, because signupAlerts shows that signup otherwise stops at the
        // gender check.
        signup(sdk, "new@mail.example.com", "abc123", "abc123");
        // A successful signup shows the ad page before any result reaches the listener.
        waitFor(() -> sdk.findViewById(R.id.dornetor_ad_root) != null);

        sdk.findViewById(R.id.dornetor_ad_root).performClick();
        // Tapping the ad starts a VIEW intent whose URL contains /ad/.
        Intent opened = shadowOf(sdk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().contains("/ad/"));

        // Closing the ad page is what completes the login and calls the listener.
        sdk.findViewById(R.id.dornetor_ad_close).performClick();
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        assertNotNull(resultData.getStringExtra(DornetorSDK.EXTRA_PLAYERID));
    }

    @Test
    public void signupAlerts() throws Exception {
        DornetorSdkActivity sdk = openSignup();
        // The checks run in a fixed order, and each call fills one more field than the last:
        // account, email format, password, repeat, match, minimum length of 6, allowed characters,
        // then gender.
        assertEquals("請輸入帳號", signup(sdk, "", "", ""));
        assertEquals("Email 格式錯誤", signup(sdk, "bad", "", ""));
        assertEquals("請輸入密碼", signup(sdk, "a@mail.example.com", "", ""));
        assertEquals("請再次輸入密碼", signup(sdk, "a@mail.example.com", "abc123", ""));
        assertEquals("密碼不一致, 請重新輸入", signup(sdk, "a@mail.example.com", "abc123", "abc124"));
        assertEquals("密碼至少需要 6 字, 請重新輸入", signup(sdk, "a@mail.example.com", "abc", "abc"));
        assertEquals("密碼格式錯誤, 僅能輸入大小寫英文和數字", signup(sdk, "a@mail.example.com", "abc 123", "abc 123"));
        assertEquals("請選擇性別", signup(sdk, "a@mail.example.com", "abc123", "abc123"));

        // No gender is chosen until now, so every call above stopped at a local check; this one
        // reaches the server and finds the account already taken.
        register("taken@mail.example.com", "abc123");
        ((RadioButton) sdk.findViewById(R.id.dornetor_signup_male)).setChecked(true);
        signup(sdk, "taken@mail.example.com", "abc123", "abc123");
        waitFor(() -> shownText(sdk, R.id.dornetor_signup_alert) != null);
        assertEquals("(402) 帳號已存在", shownText(sdk, R.id.dornetor_signup_alert));
    }

    @Test
    public void signInAnsweredAfterItsScreenWasLeftChangesNothing() throws Exception {
        register("late@mail.example.com", "abc123");
        DornetorSDK.login(game, listener);
        ActivityController<DornetorSdkActivity> screen = openSdkScreen();
        type(screen.get(), R.id.dornetor_login_account, "late@mail.example.com");
        type(screen.get(), R.id.dornetor_login_password, "abc123");
        screen.get().findViewById(R.id.dornetor_login_login).performClick();
        // The login screen is destroyed right after Login is tapped, while its request may still
        // be in flight.
        screen.pause().stop().destroy();

        DornetorSDK.login(game, listener);
        screen = openSdkScreen();
        screen.get().findViewById(R.id.dornetor_login_signup).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RadioButton) screen.get().findViewById(R.id.dornetor_signup_male)).setChecked(true);
        signup(screen.get(), "late2@mail.example.com", "abc123", "abc123");
        // Likewise, the signup screen is destroyed while its request may still be running.
        screen.pause().stop().destroy();

        // Waits for both late answers. Handling them in BaseApiAsyncTask must log no exception,
        // and neither may reach the listener.
        awaitBackgroundCalls();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseApiAsyncTask")) {
            assertNull(item.throwable);
        }
        assertEquals(Integer.MIN_VALUE, resultCode);
    }

    @Test
    public void facebookLogin() throws Exception {
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        sdk.findViewById(R.id.dornetor_facebook_login_button).performClick();
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        // Facebook sign-in needs no typed input; success leaves the library's active Session open.
        assertTrue(Session.getActiveSession().isOpened());
    }

    /**
     * Adds accounts of type com.google to Robolectric's AccountManager shadow, where the Google
     * sign-in path finds them.
     */
    private void addGoogleAccounts(String... names) {
        for (String name : names) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
        }
    }

    @Test
    public void googleLoginWithOneAccountSignsInAtOnce() throws Exception {
        // With exactly one account there is nothing to choose, so the result arrives without the
        // list.
        addGoogleAccounts("only@gmail.example.com");
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        sdk.findViewById(R.id.dornetor_google_login_button).performClick();
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
    }

    @Test
    public void googleLoginWithSeveralAccountsListsThem() throws Exception {
        // With two accounts the chooser list is shown, and the result is held back until one is
        // picked.
        addGoogleAccounts("one@gmail.example.com", "two@gmail.example.com");
        DornetorSDK.login(game, listener);
        DornetorSdkActivity sdk = openSdkScreen().get();
        sdk.findViewById(R.id.dornetor_google_login_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = (ListView) sdk.findViewById(R.id.dornetor_googleplus_auth_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertNull(resultData);
        // Picking row 1 signs in with the second account, which then becomes GOOGLE_PLUS_ACCOUNT.
        shadowOf(list).performItemClick(1);
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
        assertEquals("two@gmail.example.com", DornetorSDK.GOOGLE_PLUS_ACCOUNT.name);
    }

    /**
     * The list is filled only after the login answer arrives, so this waits for both the view and
     * its adapter.
     */
    private static ListView serverList(DornetorSdkActivity sdk) throws Exception {
        waitFor(() -> sdk.findViewById(R.id.dornetor_auth_server_list) != null
                && ((ListView) sdk.findViewById(R.id.dornetor_auth_server_list)).getAdapter() != null);
        return (ListView) sdk.findViewById(R.id.dornetor_auth_server_list);
    }

    @Test
    public void serverChoiceWithLastServerHeader() throws Exception {
        // With IS_SERVER_CONTROL_BY_OURSELF on, a server list follows login, and the result comes
        // only after a pick.
        GameConsts.IS_SERVER_CONTROL_BY_OURSELF = true;
        register("servers@mail.example.com", "abc123");
        DornetorSdkActivity sdk = loginWith("servers@mail.example.com", "abc123");
        ListView list = serverList(sdk);
        // The first login lists three servers; row 1 is S2, whose name, domain and IP come back as
        // extras.
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        awaitResult();
        assertEquals("S2", resultData.getStringExtra(DornetorSDK.EXTRA_SERVERID));
        assertEquals("二服", resultData.getStringExtra(DornetorSDK.EXTRA_SERVER_NAME));
        assertEquals("gamesv2.server.example", resultData.getStringExtra(DornetorSDK.EXTRA_SERVER_DOMAIN));
        assertEquals("203.0.113.2", resultData.getStringExtra(DornetorSDK.EXTRA_SERVER_IP));

        GameConsts.IS_PLAYERID_CHANGE_TO_UID = true;
        // Resets the result and the login flag so that the second login in this test is awaited
        // afresh.
        resultCode = Integer.MIN_VALUE;
        DornetorSDK.IS_LOGIN = false;
        DornetorSdkActivity again = loginWith("servers@mail.example.com", "abc123");
        ListView list2 = serverList(again);
        ServerAdapter adapter = (ServerAdapter) list2.getAdapter();
        // After a server has been chosen, the list has one more row: a header at position 0 for
        // the last server, carrying code 2 and the character Hero plus the internal id.
        assertEquals(4, adapter.getCount());
        assertEquals("2", adapter.getItem(0).getCode());
        assertEquals("Hero" + SDKUtils.getInternalID(game), adapter.getItem(0).getCharacter());
        // Clicking the header picks S2 again. With the UID setting, the extras also include a
        // U-prefixed user id, the site and game codes, and a non-empty CK.
        shadowOf(list2).performItemClick(0);
        awaitResult();
        assertEquals("S2", resultData.getStringExtra(DornetorSDK.EXTRA_SERVERID));
        assertTrue(resultData.getStringExtra(DornetorSDK.EXTRA_USERID).startsWith("U"));
        assertEquals("site2", resultData.getStringExtra(DornetorSDK.EXTRA_SITE_CODE));
        assertEquals("demo", resultData.getStringExtra(DornetorSDK.EXTRA_GAME_CODE));
        assertFalse(resultData.getStringExtra(DornetorSDK.EXTRA_CK).isEmpty());
    }

    @Test
    public void directLogin() throws Exception {
        register("direct@mail.example.com", "abc123");
        loginWith("direct@mail.example.com", "abc123");
        awaitResult();
        // The first login saves a player; IS_LOGIN is cleared so the next call starts a new login.
        DornetorSDK.IS_LOGIN = false;

        // the first direct login logs out first, so the login screen shows
        DornetorSDK.directLogin(game, listener);
        DornetorSdkActivity first = openSdkScreen().get();
        assertNotNull(first.findViewById(R.id.dornetor_login_account));
        // The logout that precedes this login screen resets the last-login internal id to "0".
        assertEquals("0", SDKUtils.getLastLoginInternalID(game));
        DornetorSDK.IS_LOGIN = false;

        // with a saved player the login screen is skipped
        resultCode = Integer.MIN_VALUE;
        loginWith("direct@mail.example.com", "abc123");
        awaitResult();
        DornetorSDK.IS_LOGIN = false;
        resultCode = Integer.MIN_VALUE;
        DornetorSDK.directLogin(game, listener);
        DornetorSdkActivity second = openSdkScreen().get();
        // No login fields on the screen means the SDK went straight on with the saved player.
        assertNull(second.findViewById(R.id.dornetor_login_account));
        awaitResult();
        assertEquals(DornetorSDK.RESULT_OK, resultCode);
    }

    @Test
    public void directLoginToTheSavedServer() throws Exception {
        GameConsts.IS_SERVER_CONTROL_BY_OURSELF = true;
        // Marks this as not the first login, so the later directLogin goes on with the saved
        // player instead of logging out.
        SDKUtils.saveIsFirstLogin(game, false);
        register("saved@mail.example.com", "abc123");
        DornetorSdkActivity sdk = loginWith("saved@mail.example.com", "abc123");
        ListView list = serverList(sdk);
        // Row 2 of a first login is S3, the server the later direct login must reuse.
        shadowOf(list).performItemClick(2);
        awaitResult();
        DornetorSDK.IS_LOGIN = false;
        resultCode = Integer.MIN_VALUE;

        DornetorSDK.directLogin(game, listener);
        openSdkScreen();
        awaitResult();
        // The direct login skips the list and answers with the saved server.
        assertEquals("S3", resultData.getStringExtra(DornetorSDK.EXTRA_SERVERID));
    }

    @Test
    public void failedPlayerLookupGivesFailure() throws Exception {
        SDKUtils.saveIsFirstLogin(game, false);
        // An internal id with no registered player, so the lookup fails.
        SDKUtils.saveInternalID(game, "999999");
        DornetorSDK.directLogin(game, listener);
        openSdkScreen();
        awaitResult();
        assertEquals(DornetorSDK.RESULT_FAILURE, resultCode);
        // A failure carries no data intent.
        assertNull(resultData);
    }

    @Test
    public void logoutForDirectLogin() throws Exception {
        register("logout@mail.example.com", "abc123");
        loginWith("logout@mail.example.com", "abc123");
        awaitResult();
        // Saves a server code so the test can see logoutForDirectLogin clear it.
        SDKUtils.saveServerCode(game, "2");
        Session session = Session.getActiveSession();

        // The id reset, server-code clear and session close are asserted straight after the call,
        // without waiting.
        DornetorSDK.logoutForDirectLogin(game);
        assertEquals("0", SDKUtils.getLastLoginInternalID(game));
        assertEquals("", SDKUtils.getServerCode(game));
        assertTrue(session.isClosed());
        // Only the logout's server call runs in the background; it shows up as a log line carrying
        // the internal id.
        waitFor(() -> logged("DornetorSdkActivity", "logout " + SDKUtils.getInternalID(game)));
    }
}
