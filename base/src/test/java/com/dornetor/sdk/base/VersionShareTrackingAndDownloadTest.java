/*
 * Covers the SDK calls beyond login: the version check against the store, CPA and exception logs
 * sent to the server, LINE and Facebook sharing, the install-referrer broadcast, and the app-link
 * download service. Installed apps and store activities are faked through Robolectric's
 * PackageManager shadow. The latest version is set through a system property, which the @After
 * method clears so it cannot affect later tests. Background work is awaited either with waitFor or
 * by joining the download thread.
 */
package com.dornetor.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;

import com.dornetor.sdk.base.pubspace.FakeActivity;
import com.dornetor.sdk.base.pubspace.PubspaceService;
import com.dornetor.sdk.pgbase.utils.ApiUtils;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionShareTrackingAndDownloadTest extends SdkTestSupport {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLatestVersion() {
        System.clearProperty("standin.latest.version");
    }

    /**
     * Registers a package as installed, so the SDK's installed-app checks find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void checkVersion() throws Exception {
        // Without the latest-version property set, checkVersion returns null.
        assertNull(DornetorSDK.checkVersion(game));

        System.setProperty("standin.latest.version", "2");
        // The query names the app's package and carries a URL-encoded referrer.
        String query = "?id=com.dornetor.sdk.base&referrer=utm_source%3DUpdate%26utm_medium%3D1.0";
        assertEquals("https://play.google.com/store/apps/details" + query, DornetorSDK.checkVersion(game).getDataString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals("market://details" + query, DornetorSDK.checkVersion(game).getDataString());

        // An unreachable API URL also yields null rather than an exception.
        System.setProperty("dornetor.api.url", "http://127.0.0.1:1/");
        assertNull(DornetorSDK.checkVersion(game));
    }

    @Test
    public void cpaAndLogsReachTheServerWithTheStoredIds() throws Exception {
        SDKUtils.saveInternalID(game, "1001");
        SDKUtils.savePlayerID(game, "P1001-1");
        SDKUtils.saveGsId(game, "S1");
        // CPAComplete logs to Flurry at once but reaches the server in the background, so the
        // server's log lines are waited for.
        DornetorSDK.CPAComplete(game, "S9");
        assertTrue(logged("FlurryAgent", "logEvent cpa_completed"));
        waitFor(() -> logged("DornetorSdkActivity", "CPAComplete ncr 1001 S9"));
        // The logged JSON is built from the internal id, player id and game server saved above.
        waitFor(() -> logged("DornetorSdkActivity",
                "logged {\"action\":\"CPAComplete\",\"internalid\":\"1001\",\"playerId\":\"P1001-1\",\"gameserver\":\"S1\"}"));

        DornetorSDK.exceptionlog(game, "boom", "at level 3");
        // The message and detail reach the server log joined by " -> ".
        waitFor(() -> logged("DornetorSdkActivity", "logged Exception : boom -> at level 3"));
    }

    @Test
    public void lineShare() {
        DornetorSDK.line_share(game, "join me");
        // Without the app installed, sharing only shows a toast.
        assertEquals("請先安裝LINE後再行使用", ShadowToast.getTextOfLatestToast());

        install("jp.naver.line.android");
        DornetorSDK.line_share(game, "join me");
        // Once the app is installed, sharing opens its chat chooser with the message as
        // EXTRA_TEXT.
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals("jp.naver.line.android.activity.selectchat.SelectChatActivity", chat.getComponent().getClassName());
        assertEquals("join me", chat.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookShare() {
        DornetorSDK.facebook_share(game, "http://game.example/", "My game", "Come and play", "http://game.example/p.png");
        // Facebook sharing goes through an SDK screen, which finishes at once when the app is
        // missing.
        DornetorSdkActivity sdk = openSdkScreen().get();
        assertEquals("請安裝Facabook app並登入後再次嘗試", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.isFinishing());

        install("com.facebook.katana");
        DornetorSDK.facebook_share(game, "http://game.example/", "My game", "Come and play", "http://game.example/p.png");
        DornetorSdkActivity withApp = openSdkScreen().get();
        ShadowActivity.IntentForResult share = shadowOf(withApp).getNextStartedActivityForResult();
        // Skips other activities started for a result until it reaches the one aimed at the
        // Facebook app.
        while (!"com.facebook.katana".equals(share.intent.getPackage())) {
            share = shadowOf(withApp).getNextStartedActivityForResult();
        }
        assertEquals(64207, share.requestCode);
        assertEquals("http://game.example/", share.intent.getStringExtra("link"));
        assertEquals("My game", share.intent.getStringExtra("name"));
        assertEquals("Come and play", share.intent.getStringExtra("description"));
        // Answering the share request finishes the SDK screen.
        shadowOf(withApp).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertTrue(withApp.isFinishing());
    }

    @Test
    public void installReferrerIsSavedAndSent() {
        GameConsts.easyTracker = null; // a fresh process: the game has not called DornetorSDK.init
        String referrer = "utm_source=appfair&utm_medium=qr&utm_campaign=spring_expo";
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logged("FlurryAgent", "logEvent install_and_open"));
        assertEquals(referrer, SDKUtils.getReferer(app));
        // The saved referrer is also added to the API request headers as x-referer.
        assertTrue(ApiUtils.getHeaders(app).contains(Pair.create("x-referer", referrer)));

        // An intent with another action leaves the saved referrer unchanged.
        new PGCampaignTrackingReceiver().onReceive(app, new Intent("other").putExtra("referrer", "x"));
        assertEquals(referrer, SDKUtils.getReferer(app));
    }

    @Test
    public void gameDownloadFromAppLink() throws Exception {
        // The download is written to external Downloads, so the folder is created first.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pubspace.example/app?demo2&summer"));
        // The app-link host resolves to FakeActivity, which turns the query into service extras:
        // the first part is the game code, the second the campaign.
        assertEquals(FakeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // a link without a campaign, and an intent without a link
        Robolectric.buildActivity(FakeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pubspace.example/app?demo3"))).create();
        // A query with no second part gives an empty campaign.
        assertEquals("", shadowOf(app).getNextStartedService().getStringExtra("campaign"));
        // Without a data URI, FakeActivity finishes and starts no service.
        assertTrue(Robolectric.buildActivity(FakeActivity.class, new Intent()).create().get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());

        // a game the download server does not have is not handed to the installer
        Intent missing = new Intent(app, PubspaceService.class).putExtra("game_code", "no such game").putExtra("campaign", "");
        // The download runs on a thread named APK Thread, which is joined so its outcome is
        // settled before the check below.
        Robolectric.buildService(PubspaceService.class, missing).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("APK Thread")) {
                thread.join();
            }
        }
        // No installer is started for a game the server does not have.
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(FakeActivity.class, link).create();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("demo2", start.getStringExtra("game_code"));
        assertEquals("summer", start.getStringExtra("campaign"));
        // killed mid-download, the service is started again with its intent
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(PubspaceService.class, start).create().get().onStartCommand(start, 0, 1));
        assertEquals("開始下載", ShadowToast.getTextOfLatestToast());

        // The installer intent appears only after the background download completes.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        // The installer is given the saved file, named after the game code, with the APK MIME
        // type.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(downloads, "demo2.apk");
        assertEquals(Uri.fromFile(apk), installer.getData());
        // The whole 64 KiB body has to be on disk before the installer is started.
        assertEquals(64 * 1024, apk.length());
    }
}
