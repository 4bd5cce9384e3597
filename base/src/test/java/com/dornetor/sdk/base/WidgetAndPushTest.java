/*
 * Robolectric tests for the floating tools widget and for push messages. The widget tests start
 * DornetorWidgetService from the intent that initPGTools queued, take the newest window-manager
 * view as the floating button, and then click through the ViewPager items of the CircleDialog it
 * opens. The push tests send a receive broadcast with the app's package name as a category and
 * idle the main looper so the receiver hands off to GcmIntentService, which then runs on the test
 * thread. The @After hook clears the static plugin field and destroys the service, so neither
 * carries over into the next test.
 */
package com.dornetor.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornetor.sdk.base.gcm.GcmIntentService;
import com.dornetor.sdk.base.toolbar.DornetorWidgetService;
import com.dornetor.sdk.base.widget.CircleDialog;
import com.dornetor.sdk.base.widget.LibraryInterface;
import com.dornetor.sdk.pgbase.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndPushTest extends SdkTestSupport {
    /**
     * Its shadow queues the services and activities that were started or stopped; each getNext
     * call pops one entry, so every one is checked once.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startWidget, so it stays null in tests that never start the widget, and
     * releaseWidget checks for that.
     */
    private ServiceController<DornetorWidgetService> widget;
    /**
     * The recording plugin's hooks append to this list in call order, so "[before, after]" proves
     * that both hooks ran and in which order.
     */
    private final List<String> pluginCalls = new ArrayList<String>();

    @After
    public void releaseWidget() {
        // lib is static, so a plugin set in one test would otherwise still be seen by the next.
        DornetorWidgetService.lib = null;
        if (widget != null) {
            widget.destroy();
        }
    }

    /**
     * Robolectric does not run started services itself, so the intent queued by initPGTools is
     * replayed into a built service; create() is what adds the button to the window manager.
     */
    private View startWidget() {
        DornetorSDK.initPGTools(game);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DornetorWidgetService.class.getName(), started.getComponent().getClassName());
        widget = Robolectric.buildService(DornetorWidgetService.class, started).create();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        // The last view in the shadow window manager's list is the one added most recently, which
        // is the widget's button.
        return views.get(views.size() - 1);
    }

    /**
     * Builds the page view for that index straight from the adapter, so its items can be found
     * whether or not the pager has laid that page out.
     */
    private View pageItem(ViewPager pager, int page, int id) {
        View item = (View) pager.getAdapter().instantiateItem(pager, page);
        return item.findViewById(id);
    }

    @Test
    public void toolsWidget() throws Exception {
        // Set before the service starts, and expected to come through as the y of the button's
        // window LayoutParams (120).
        DornetorSDK.setWidgetPosition(120);
        View button = startWidget();
        assertEquals(120, ((WindowManager.LayoutParams) button.getLayoutParams()).y);
        DornetorSDK.hidePGTools(game);
        assertEquals(View.GONE, button.getVisibility());
        DornetorSDK.showPGTools(game);
        assertEquals(View.VISIBLE, button.getVisibility());

        // The key is saved and the plugin installed before the click, so the first action can
        // append key=KEY1 and call the plugin hooks.
        SDKUtils.saveAccessKey(game, "KEY1");
        DornetorWidgetService.lib = recordingPlugin();
        button.performClick();
        CircleDialog dialog = (CircleDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.view_pager);
        // The adapter is not set yet when the dialog first shows, so the test polls for it.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.indicator).getVisibility());
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/news"));

        // action 1: the browser, with the saved access key
        TextView events = (TextView) pageItem(pager, 0, R.id.activity);
        assertEquals("活動", events.getText().toString());
        events.performClick();
        // The opened link must end with the first action's page and the saved key as a query
        // parameter.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("/page/0?key=KEY1"));
        assertEquals("[before, after]", pluginCalls.toString());

        // action 2: the web dialog
        pageItem(pager, 0, R.id.message).performClick();
        // The web action opens a ProgressDialog, and its window type must match the tools
        // dialog's.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(dialog.getWindow().getAttributes().type, ShadowDialog.getLatestDialog().getWindow().getAttributes().type);

        // another action: the Facebook page, only when something handles it
        View fans = pageItem(pager, 0, R.id.vip);
        fans.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100002"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.facebook.katana";
        info.activityInfo.name = "FacebookActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(fb, info);
        fans.performClick();
        assertEquals("fb://page/100002", shadowOf(app).getNextStartedActivity().getDataString());

        // the second page holds the fifth item
        assertEquals("VIP", ((TextView) pageItem(pager, 1, R.id.activity)).getText().toString());

        // releasePGTools must stop the widget service.
        DornetorSDK.releasePGTools(game);
        assertEquals(DornetorWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Only beforeOnclick and afterOnclick do anything here; getDialog returns null and the two
     * boolean hooks return false.
     */
    private LibraryInterface recordingPlugin() {
        return new LibraryInterface() {
            public Dialog getDialog(Activity activity) {
                return null;
            }

            public boolean overrideOnclick(View v) {
                return false;
            }

            public boolean changeDialog() {
                return false;
            }

            public void dynamicExecute(Object[] args) {
            }

            public void buttonOnClick(View v, Context context) {
            }

            public void beforeOnclick(View v, Context context) {
                pluginCalls.add("before");
            }

            public void afterOnclick(View v, Context context) {
                pluginCalls.add("after");
            }
        };
    }

    /**
     * The package name is added as a category before the ordered broadcast is sent, and idling the
     * main looper delivers it. The receiver must then have started GcmIntentService, and
     * handleIntent runs that service's work on the test thread.
     */
    private void push(Intent message) {
        app.sendOrderedBroadcast(message.addCategory(app.getPackageName()), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handed.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, handed).create().handleIntent();
    }

    /**
     * A receive intent carrying the three extras that the push tests vary: pub_method, the message
     * text in pg_message and the link in pg_url.
     */
    private static Intent gcm(String method) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("pub_method", method)
                .putExtra("pg_message", "新活動開跑").putExtra("pg_url", "http://news.example/1");
    }

    @Test
    public void pushNotifiesAndMarksTheWidgetUnread() throws Exception {
        TextView button = (TextView) startWidget();
        push(gcm("1"));
        // The show-widget flag is written during push handling, so the test polls for it before
        // checking the notification.
        waitFor(() -> SDKUtils.getIsShowWidget(app));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content intent opens the pg_url link, and the button text becomes "!"
        // to mark unread news.
        assertEquals("http://news.example/1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertEquals("!", button.getText().toString());

        // the tools dialog marks the items whose description holds 訊息
        button.performClick();
        CircleDialog dialog = (CircleDialog) ShadowDialog.getLatestDialog();
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        ViewGroup page = (ViewGroup) pager.getAdapter().instantiateItem(pager, 0);
        // Only item 1 carries the unread mark on page 0, and item 0 stays hidden.
        assertEquals(View.GONE, page.findViewById(R.id.unread0).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.unread1).getVisibility());
    }

    @Test
    public void pushTypes() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Method "0", and the message types send_error and deleted_messages even with methods "1"
        // and "2", all post no notification; the count of zero covers all three pushes.
        push(gcm("0"));
        push(gcm("1").putExtra("message_type", "send_error"));
        push(gcm("2").putExtra("message_type", "deleted_messages"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // When pg_url is empty and pg_deeplinkURL is set, the notification opens the deep link
        // instead.
        push(gcm("2").putExtra("pg_url", "").putExtra("pg_deeplinkURL", "demo://event/7"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("demo://event/7", shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void sdkScreenRegistersForPushOnce() throws Exception {
        DornetorSDK.login(game, listener);
        openSdkScreen();
        // The first SDK screen must register for push, log "Code -> 1" and save a registration id.
        waitFor(() -> logged("DornetorSdkActivity", "Code -> 1"));
        String regId = SDKUtils.getRegId(game);
        assertNotNull(regId);

        // IS_LOGIN is reset so that a second login can run; the second screen must keep the same
        // saved id, not register again.
        DornetorSDK.IS_LOGIN = false;
        DornetorSDK.login(game, listener);
        openSdkScreen();
        assertEquals(regId, SDKUtils.getRegId(game));

        // After a sign-up and an email login, GcmUpdateUserTask must log success for the account.
        register("push@mail.example.com", "abc123");
        DornetorSDK.IS_LOGIN = false;
        loginWith("push@mail.example.com", "abc123");
        awaitResult();
        waitFor(() -> logged("GcmUpdateUserTask", "GcmUpdateUserTask Success"));
    }
}
